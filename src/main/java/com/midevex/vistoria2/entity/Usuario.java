/*
 * Plain data holder for the session user: eight private fields with getters and setters. Only the
 * empresaVistoria getter adds logic. TestApp.logar fills every field and saves the object through
 * PreferencesUtil.salvarUsuario, which is the state a login leaves.
 */
package com.midevex.vistoria2.entity;

/**
 * Holds the logged-in user, parsed from the login response (GET usuario) and rebuilt from the saved
 * preferences.
 */
public class Usuario {

    private Long id;
    private Long idEmpresa;
    private String nome;
    private String token;
    private String nomeEmpresa;
    private String situacaoEmpresa;
    private String nacionalidadeEmpresa;
    /**
     * Boxed and may be null; read it through isEmpresaVistoria rather than the field, so callers
     * get false for null and never a null to unbox.
     */
    private Boolean empresaVistoria;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Long idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNomeEmpresa() {
        return nomeEmpresa;
    }

    public void setNomeEmpresa(String nomeEmpresa) {
        this.nomeEmpresa = nomeEmpresa;
    }

    public String getSituacaoEmpresa() {
        return situacaoEmpresa;
    }

    public void setSituacaoEmpresa(String situacaoEmpresa) {
        this.situacaoEmpresa = situacaoEmpresa;
    }

    public String getNacionalidadeEmpresa() {
        return nacionalidadeEmpresa;
    }

    public void setNacionalidadeEmpresa(String nacionalidadeEmpresa) {
        this.nacionalidadeEmpresa = nacionalidadeEmpresa;
    }

    /**
     * Null is reported as false, like Empresa.isEmpresaVistoria.
     */
    public Boolean isEmpresaVistoria() {
        return empresaVistoria != null ? empresaVistoria : false;
    }

    public void setEmpresaVistoria(Boolean empresaVistoria) {
        this.empresaVistoria = empresaVistoria;
    }
}
