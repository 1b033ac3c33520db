package com.midevex.vistoria2.entity;

import java.math.BigDecimal;

/**
 * Holds a damage: a catalogue entry parsed from the server (valor in reais) or a room damage built
 * from a local row (value in cents).
 */
public class Dano {

    private Long id;
    private String descricao;
    private String observacao;
    private String responsavel;
    private String codigo;
    private Boolean ativo;
    private BigDecimal valor;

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

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    /**
     * The value in cents, taken from valor (0 when valor is null). valor and valorInt are one
     * value: local damages are built with setValorInt and read back through getValor.
     */
    public int getValorInt() {
        return valor != null ? valor.movePointRight(2).intValue() : 0;
    }

    /**
     * Sets valor from a value in cents: 1250 gives 12.50.
     */
    public void setValorInt(int valorInt) {
        this.valor = BigDecimal.valueOf(valorInt, 2);
    }
}
