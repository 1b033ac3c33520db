package com.midevex.vistoria2.entity;

/**
 * Lists what the term sent to an e-mail recipient contains. The name is stored and sent; NULL means
 * not chosen and is not sent.
 */
public enum ConteudoTermo {
    NULL("Não informado"),
    VISTORIA("Vistoria"),
    VISTORIA_E_DIVERGENCIAS("Vistoria e divergências");

    private String descricao;

    private ConteudoTermo(String descricao) {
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
