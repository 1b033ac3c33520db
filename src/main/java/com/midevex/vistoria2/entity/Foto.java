/*
 * Plain data holder with five private fields, each read and written only through its getter and
 * setter. It has no logic, so every field stays null until it is set.
 */
package com.midevex.vistoria2.entity;

/**
 * Describes a server photo, as listed by GET foto/{idAgendamentoComparacao}/{codigoComparativo}.
 */
public class Foto {

    /**
     * Boxed Long, so an absent id stays null rather than becoming 0.
     */
    private Long id;
    private Long idVistoria;
    private String codigoComparacao;
    private String chave;
    private String tipo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdVistoria() {
        return idVistoria;
    }

    public void setIdVistoria(Long idVistoria) {
        this.idVistoria = idVistoria;
    }

    public String getCodigoComparacao() {
        return codigoComparacao;
    }

    public void setCodigoComparacao(String codigoComparacao) {
        this.codigoComparacao = codigoComparacao;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
