package com.midevex.vistoria2.entity;

/**
 * Lists who is responsible for a damage. The name is stored and sent; the order is the spinner
 * order of AddDanoDialog (NULL, INQUILINO, then PROPRIETARIO).
 */
public enum TipoResponsavel {
    NULL("Não informado"),
    INQUILINO("Inquilino"),
    PROPRIETARIO("Proprietário");

    private String descricao;

    private TipoResponsavel(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Spinners and labels show the description; name() and valueOf() keep the stored names.
     */
    @Override
    public String toString() {
        return descricao;
    }
}
