/*
 * Plain mutable holder with no logic: each getter returns its field unchanged and each setter
 * overwrites it, with no validation or conversion. Every field is a boxed type or an object
 * reference, so each one is null until its setter runs.
 */
package com.midevex.vistoria2.entity;

/**
 * Holds a schedule as sent by GET agendamento/{id}, with the model and comparison inspections it
 * carries.
 */
public class Agendamento {

    /**
     * Ids are boxed Long, so an absent id is null rather than 0, and unboxing one into a long
     * throws NullPointerException.
     */
    private Long id;
    private Long idEmpresa;
    private Long idEmpresaVistoria;
    private Long idEmpresaFilial;
    private Long idVistoriador;
    private Long idImovel;
    /**
     * dataHora is kept as the text it was set with; no date parsing or format check happens here.
     */
    private String dataHora;
    private String observacao;
    private String nomeContato;
    private String telContato;
    /**
     * tipoVistoria and status are free strings here, not enum values, so any text is accepted.
     */
    private String tipoVistoria;
    private String enderecoImovel;
    private String status;
    private String usuarioSolicitante;
    private String locatario;
    /**
     * Boolean, not boolean: null when unset. Using getChecklist() or getForcarSincronizacao()
     * directly in an if unboxes the value and throws NullPointerException on null.
     */
    private Boolean checklist;
    private Boolean forcarSincronizacao;
    /**
     * Whole Vistoria objects, not ids. The setters store the given reference and the getters
     * return that same object, so changes made through either are shared.
     */
    private Vistoria vistoriaModelo;
    private Vistoria vistoriaComparacao;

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

    public Long getIdEmpresaVistoria() {
        return idEmpresaVistoria;
    }

    public void setIdEmpresaVistoria(Long idEmpresaVistoria) {
        this.idEmpresaVistoria = idEmpresaVistoria;
    }

    public Long getIdEmpresaFilial() {
        return idEmpresaFilial;
    }

    public void setIdEmpresaFilial(Long idEmpresaFilial) {
        this.idEmpresaFilial = idEmpresaFilial;
    }

    public Long getIdVistoriador() {
        return idVistoriador;
    }

    public void setIdVistoriador(Long idVistoriador) {
        this.idVistoriador = idVistoriador;
    }

    public Long getIdImovel() {
        return idImovel;
    }

    public void setIdImovel(Long idImovel) {
        this.idImovel = idImovel;
    }

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getNomeContato() {
        return nomeContato;
    }

    public void setNomeContato(String nomeContato) {
        this.nomeContato = nomeContato;
    }

    public String getTelContato() {
        return telContato;
    }

    public void setTelContato(String telContato) {
        this.telContato = telContato;
    }

    public String getTipoVistoria() {
        return tipoVistoria;
    }

    public void setTipoVistoria(String tipoVistoria) {
        this.tipoVistoria = tipoVistoria;
    }

    public String getEnderecoImovel() {
        return enderecoImovel;
    }

    public void setEnderecoImovel(String enderecoImovel) {
        this.enderecoImovel = enderecoImovel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUsuarioSolicitante() {
        return usuarioSolicitante;
    }

    public void setUsuarioSolicitante(String usuarioSolicitante) {
        this.usuarioSolicitante = usuarioSolicitante;
    }

    public String getLocatario() {
        return locatario;
    }

    public void setLocatario(String locatario) {
        this.locatario = locatario;
    }

    public Boolean getChecklist() {
        return checklist;
    }

    public void setChecklist(Boolean checklist) {
        this.checklist = checklist;
    }

    public Boolean getForcarSincronizacao() {
        return forcarSincronizacao;
    }

    public void setForcarSincronizacao(Boolean forcarSincronizacao) {
        this.forcarSincronizacao = forcarSincronizacao;
    }

    /**
     * Null when no model inspection was set, so check it before reading its fields.
     */
    public Vistoria getVistoriaModelo() {
        return vistoriaModelo;
    }

    public void setVistoriaModelo(Vistoria vistoriaModelo) {
        this.vistoriaModelo = vistoriaModelo;
    }

    public Vistoria getVistoriaComparacao() {
        return vistoriaComparacao;
    }

    public void setVistoriaComparacao(Vistoria vistoriaComparacao) {
        this.vistoriaComparacao = vistoriaComparacao;
    }
}
