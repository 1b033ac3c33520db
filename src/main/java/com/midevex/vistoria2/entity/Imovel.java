/*
 * Plain data holder for a property's address and features: ten private fields with getters and
 * setters and no validation. Any field may therefore be null or empty when the object is sent.
 */
package com.midevex.vistoria2.entity;

/**
 * Holds a property created on the device, sent inside Vistoria so the server can create it.
 */
public class Imovel {

    private String endereco;
    /**
     * A String rather than a number, so values that mix letters and digits can be held.
     */
    private String numero;
    private String complemento;
    private String bairro;
    private String cidade;
    private String uf;
    /**
     * Kept as a String, so leading zeros survive; as a number, "01310100" would lose its first
     * digit.
     */
    private String cep;
    private String tipoImovel;
    /**
     * Boxed, so an unknown size stays null instead of 0.
     */
    private Integer metragem;
    private String codMobile;

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getTipoImovel() {
        return tipoImovel;
    }

    public void setTipoImovel(String tipoImovel) {
        this.tipoImovel = tipoImovel;
    }

    public Integer getMetragem() {
        return metragem;
    }

    public void setMetragem(Integer metragem) {
        this.metragem = metragem;
    }

    public String getCodMobile() {
        return codMobile;
    }

    public void setCodMobile(String codMobile) {
        this.codMobile = codMobile;
    }
}
