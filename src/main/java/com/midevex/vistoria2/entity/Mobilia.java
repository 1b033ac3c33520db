/*
 * Holds a piece of furniture with its description, quantity, order and checklist flag, set only
 * through setters. getTexto is the only method that derives a value.
 */
package com.midevex.vistoria2.entity;

public class Mobilia {
    private Long id;
    private String descricao;
    private String idComparativo;
    private Integer quantidade;
    private Boolean situacaoChecklist;
    private Integer ordem;

    /**
     * A null quantity gives only the description. A zero quantity is still printed, as in "0
     * cadeiras", whereas quantity 3 with "cadeiras" gives "3 cadeiras".
     */
    public String getTexto() {
        return (quantidade != null ? quantidade + " " : "") + descricao;
    }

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

    public String getIdComparativo() {
        return idComparativo;
    }

    public void setIdComparativo(String idComparativo) {
        this.idComparativo = idComparativo;
    }

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public Boolean getSituacaoChecklist() {
        return situacaoChecklist;
    }

    public void setSituacaoChecklist(Boolean situacaoChecklist) {
        this.situacaoChecklist = situacaoChecklist;
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
    }
}
