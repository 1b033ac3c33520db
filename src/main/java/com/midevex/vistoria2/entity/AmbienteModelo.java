/*
 * Plain mutable holder with no logic; every field stays null until its setter runs.
 */
package com.midevex.vistoria2.entity;

import java.util.List;

/**
 * A room template with its template items.
 */
public class AmbienteModelo {

    private Long id;
    private String nome;
    private Boolean ativo;
    /**
     * setItens keeps the list reference it is given and getItens returns that same list, so edits
     * through either are shared; null until set.
     */
    private List<ItemModelo> itens;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public List<ItemModelo> getItens() {
        return itens;
    }

    public void setItens(List<ItemModelo> itens) {
        this.itens = itens;
    }
}
