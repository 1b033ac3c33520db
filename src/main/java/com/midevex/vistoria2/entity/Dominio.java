package com.midevex.vistoria2.entity;

/**
 * Holds a generic catalogue row (item, material, colour, room, ...) and also a property search hit.
 */
public class Dominio {

    private Long id;
    private String descricao;
    private Boolean ativo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
