/*
 * Holds configuration values: a numeric resolution, a video resolution string and three on/off
 * switches for damages, signatures and item registration.
 */
package com.midevex.vistoria2.entity;

public class Configuracao {
    /**
     * The primitive fields default to 0 and false, so a switch that is never set reads as off and
     * never as null.
     */
    private int resolucao;
    private String resolucaoVideo;
    private boolean danos;
    private boolean assinatura;
    private boolean cadastrarItemIa;

    public int getResolucao() {
        return resolucao;
    }

    public void setResolucao(int resolucao) {
        this.resolucao = resolucao;
    }

    public String getResolucaoVideo() {
        return resolucaoVideo;
    }

    /**
     * The boolean getters use the get prefix rather than is.
     */
    public boolean getDanos() {
        return danos;
    }

    public void setDanos(boolean danos) {
        this.danos = danos;
    }

    public boolean getAssinatura() {
        return assinatura;
    }

    public void setAssinatura(boolean assinatura) {
        this.assinatura = assinatura;
    }

    public boolean getCadastrarItemIa() {
        return cadastrarItemIa;
    }

    public void setCadastrarItemIa(boolean cadastrarItemIa) {
        this.cadastrarItemIa = cadastrarItemIa;
    }
}
