/*
 * Holds an item's quantity and descriptive text, with each text getter returning the stored value
 * cut to a maximum length. Item, material, paint, colour and state are capped at 50 characters,
 * and the complement at 1000. The setters store values unchanged, so the full text stays in the
 * object and only reads are shortened.
 */
package com.midevex.vistoria2.entity;

public class ItemAmbienteIA {
    private Integer quantidade;
    private String item;
    private String material;
    private String pintura;
    private String cor;
    private String estado;
    private String complemento;

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public String getItem() {
        return getStringValue(item, 50);
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getMaterial() {
        return getStringValue(material, 50);
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getPintura() {
        return getStringValue(pintura, 50);
    }

    public void setPintura(String pintura) {
        this.pintura = pintura;
    }

    public String getCor() {
        return getStringValue(cor, 50);
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public String getEstado() {
        return getStringValue(estado, 50);
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getComplemento() {
        return getStringValue(complemento, 1000);
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    // Truncates the text to at most the given length
    private String getStringValue(String texto, int tamanho) {
        // For example, a 60-character item read with a limit of 50 returns its first 50 chars.
        // Null and shorter strings pass through unchanged, and the length is counted in UTF-16
        // units.
        return texto != null && texto.length() > tamanho ? texto.substring(0, tamanho) : texto;
    }
}
