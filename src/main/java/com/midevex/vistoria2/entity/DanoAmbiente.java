/*
 * Plain data holder with five private fields, each with a getter and setter and no logic of its
 * own. AddDanoIaDialog.salvarResposta fills it with Gson, which matches JSON keys to these field
 * names, from the list the server returns.
 */
package com.midevex.vistoria2.entity;

import java.math.BigDecimal;

/**
 * Holds a damage recorded in a room, sent and received inside AmbienteVistoria.danos. valor is in
 * reais; responsavel is a TipoResponsavel name.
 */
public class DanoAmbiente {

    private String descricao;
    private String observacao;
    /**
     * AddDanoIaDialog does not store this value; it writes a freshly generated 6-character token
     * instead.
     */
    private String codigo;
    /**
     * May be null, and then AddDanoIaDialog leaves the valor column out; otherwise it stores valor
     * times 100 as an int, e.g. 12.34 becomes 1234.
     */
    private BigDecimal valor;
    /**
     * When null, AddDanoIaDialog stores the name of TipoResponsavel.NULL in its place.
     */
    private String responsavel;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
    }
}
