package com.midevex.vistoria2.entity;

/**
 * An item condition (status) with its colour.
 */
public class Estado extends Dominio {

    private String cor;

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }
}
