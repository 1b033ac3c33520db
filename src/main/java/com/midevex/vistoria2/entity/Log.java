/*
 * Plain data holder with two String fields and their getters and setters. There is no logic, so
 * both stay null until set.
 */
package com.midevex.vistoria2.entity;

/**
 * An error report sent to POST log.
 */
public class Log {

    private String mensagem;
    private String dispositivo;

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getDispositivo() {
        return dispositivo;
    }

    public void setDispositivo(String dispositivo) {
        this.dispositivo = dispositivo;
    }
}
