/*
 * Mutable holder for a signature record: its id, a signature type given both as an id and as a
 * text, a description and a mobile-side id.
 */
package com.midevex.vistoria2.entity;

public class Assinatura {
    private Long id;
    /**
     * idTipoAssinatura and tipoAssinatura are set on their own, and nothing here keeps the two
     * consistent with each other.
     */
    private Long idTipoAssinatura;
    private String tipoAssinatura;
    private String descricao;
    private String idMobile;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdTipoAssinatura() {
        return idTipoAssinatura;
    }

    public void setIdTipoAssinatura(Long idTipoAssinatura) {
        this.idTipoAssinatura = idTipoAssinatura;
    }

    public String getTipoAssinatura() {
        return tipoAssinatura;
    }

    public void setTipoAssinatura(String tipoAssinatura) {
        this.tipoAssinatura = tipoAssinatura;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getIdMobile() {
        return idMobile;
    }

    public void setIdMobile(String idMobile) {
        this.idMobile = idMobile;
    }
}
