package com.midevex.vistoria2.entity;

/**
 * Holds a recipient of the finished inspection. responsavel and conteudo hold TipoResponsavel and
 * ConteudoTermo names.
 */
public class Email {

    private String email;
    private String responsavel;
    private String conteudo;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
    }

    public String getConteudo() {
        return conteudo;
    }

    public void setConteudo(String conteudo) {
        this.conteudo = conteudo;
    }
}
