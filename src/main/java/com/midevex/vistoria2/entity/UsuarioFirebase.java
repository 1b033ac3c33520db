/*
 * Plain data holder with three private fields and their getters and setters. There is no logic, so
 * each stays null until set.
 */
package com.midevex.vistoria2.entity;

/**
 * Holds the push token registration sent to POST usuarios-firebase.
 */
public class UsuarioFirebase {

    private Long idUsuario;
    private String plataforma;
    /**
     * If filled from MyFirebaseMessagingService.getFirebaseToken, this holds "empty" when no token
     * has been received yet.
     */
    private String token;

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getPlataforma() {
        return plataforma;
    }

    public void setPlataforma(String plataforma) {
        this.plataforma = plataforma;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
