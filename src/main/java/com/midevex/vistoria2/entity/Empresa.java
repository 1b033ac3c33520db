/*
 * Mutable holder for a company record with an id, a name, a sharing name, a status, a
 * synchronisation timestamp kept as a string and two flags. Two getters compute defaults: the
 * sharing name falls back to the plain name, and the inspection-company flag falls back to false.
 */
package com.midevex.vistoria2.entity;

public class Empresa {
    private Long id;
    private String nome;
    private String nomeCompartilhamento;
    private String situacaoEmpresa;
    private String dataSincronizacao;
    private Boolean empresaVistoria;
    private Boolean permiteVistoriaAvulsa;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * The stored value is returned only when it has text. With a null or empty
     * nomeCompartilhamento and nome "Alfa" the result is "Alfa". A value of only spaces is not
     * empty and is returned as is.
     */
    public String getNomeCompartilhamento() {
        return (nomeCompartilhamento == null || nomeCompartilhamento.isEmpty()) ? nome : nomeCompartilhamento;
    }

    public void setNomeCompartilhamento(String nomeCompartilhamento) {
        this.nomeCompartilhamento = nomeCompartilhamento;
    }

    /**
     * Unlike isEmpresaVistoria, this returns the stored value unchanged, so it can be null.
     */
    public Boolean getPermiteVistoriaAvulsa() {
        return permiteVistoriaAvulsa;
    }

    public void setPermiteVistoriaAvulsa(Boolean permiteVistoriaAvulsa) {
        this.permiteVistoriaAvulsa = permiteVistoriaAvulsa;
    }

    /**
     * Turns a stored null into false, so callers get true or false and no null to unbox.
     */
    public Boolean isEmpresaVistoria() {
        return empresaVistoria != null ? empresaVistoria : false;
    }

    public void setEmpresaVistoria(Boolean empresaVistoria) {
        this.empresaVistoria = empresaVistoria;
    }

    public String getSituacaoEmpresa() {
        return situacaoEmpresa;
    }

    public void setSituacaoEmpresa(String situacaoEmpresa) {
        this.situacaoEmpresa = situacaoEmpresa;
    }

    public String getDataSincronizacao() {
        return dataSincronizacao;
    }

    public void setDataSincronizacao(String dataSincronizacao) {
        this.dataSincronizacao = dataSincronizacao;
    }
}
