/*
 * Holds one Vistoria record as a plain mutable bean: identifiers, text readings, Boolean flags, an
 * Imovel and several child lists, each behind a getter/setter pair. No field has validation, a
 * default or a derived value. Every field is an object type, so each starts as null and can stay
 * null or be set back to null by any setter. Lists and the Imovel are stored and returned as the
 * same instances. Code that edits a list it got from a getter therefore changes this object's
 * state without calling a setter.
 */
package com.midevex.vistoria2.entity;

import java.util.List;

public class Vistoria {

    /**
     * Boxed Long, so an unset id (null) stays distinct from an id of 0; unboxing a null into long
     * throws NullPointerException.
     */
    private Long id;
    /**
     * Kept as a String; nothing here parses it or checks its format, so any text, including an
     * empty string, is stored unchanged.
     */
    private String dataVistoria;
    /**
     * Three-state flag: true, false or null when never set. A caller that unboxes it into boolean
     * must handle null first.
     */
    private Boolean faxinado;
    private String tipoVistoria;
    private String chaves;
    /**
     * Meter readings are Strings, not numbers, so "12.5", "" and non-numeric text are all
     * accepted; a caller that needs arithmetic must parse them and handle failures itself.
     */
    private String leituraAgua;
    private String leituraAguaQuente;
    private String leituraEnergia;
    private String leituraEnergia2;
    private String leituraGas;
    private String locatario;
    /**
     * Each medidor field sits beside the leitura field with the same suffix, but only the names
     * tie them together; nothing here checks that a reading has a meter or the reverse.
     */
    private String medidorAgua;
    private String medidorAguaQuente;
    private String medidorEnergia;
    private String medidorEnergia2;
    private String medidorGas;
    private String observacao;
    private String observacaoInterna;
    private String codDispositivo;
    /**
     * A String identifier kept separately from the Long id; both can be set, and this class never
     * derives one from the other or checks that they agree.
     */
    private String idMobile;
    /**
     * Stored count only; it is not computed from, or checked against, any list in this object.
     */
    private Integer qtdFoto;
    private Long idUsuario;
    private Long idEmpresa;
    private Long idEmpresaFilial;
    private Long idEmpresaVistoria;
    /**
     * Set independently of the imovel field below, so the id and the object can disagree unless
     * callers keep them in step.
     */
    private Long idImovel;
    private Long idAgendamento;
    private Long idTipoVistoria;
    /**
     * Null until setAmbientesVistoriasTO runs. There is no empty-list default, so code that
     * iterates it must check for null first.
     */
    private List<AmbienteVistoria> ambientesVistoriasTO;
    private List<Assinatura> assinaturas;
    /**
     * These availability flags pair with the meter groups by name only (energia, energia2, agua,
     * aguaQuente, gas), and each one can also be null.
     */
    private Boolean situacaoEnergia;
    private Boolean situacaoEnergia2;
    private Boolean situacaoAgua;
    private Boolean situacaoAguaQuente;
    private Boolean situacaoGas;
    private Imovel imovel;
    /**
     * Like the other lists, contestacoes and localizacoesVistoriador start null and hold whatever
     * list the caller passes, including a shared or unmodifiable one.
     */
    private List<Contestacao> contestacoes;
    private List<LocalizacaoVistoriador> localizacoesVistoriador;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDataVistoria() {
        return dataVistoria;
    }

    public void setDataVistoria(String dataVistoria) {
        this.dataVistoria = dataVistoria;
    }

    public Boolean getFaxinado() {
        return faxinado;
    }

    public void setFaxinado(Boolean faxinado) {
        this.faxinado = faxinado;
    }

    public String getLeituraAgua() {
        return leituraAgua;
    }

    public void setLeituraAgua(String leituraAgua) {
        this.leituraAgua = leituraAgua;
    }

    public String getLeituraEnergia() {
        return leituraEnergia;
    }

    public void setLeituraEnergia(String leituraEnergia) {
        this.leituraEnergia = leituraEnergia;
    }

    public String getLeituraGas() {
        return leituraGas;
    }

    public void setLeituraGas(String leituraGas) {
        this.leituraGas = leituraGas;
    }

    public String getLeituraAguaQuente() {
        return leituraAguaQuente;
    }

    public void setLeituraAguaQuente(String leituraAguaQuente) {
        this.leituraAguaQuente = leituraAguaQuente;
    }

    public String getLocatario() {
        return locatario;
    }

    public void setLocatario(String locatario) {
        this.locatario = locatario;
    }

    public String getMedidorAgua() {
        return medidorAgua;
    }

    public void setMedidorAgua(String medidorAgua) {
        this.medidorAgua = medidorAgua;
    }

    public String getMedidorEnergia() {
        return medidorEnergia;
    }

    public void setMedidorEnergia(String medidorEnergia) {
        this.medidorEnergia = medidorEnergia;
    }

    public String getMedidorGas() {
        return medidorGas;
    }

    public void setMedidorGas(String medidorGas) {
        this.medidorGas = medidorGas;
    }

    public String getMedidorAguaQuente() {
        return medidorAguaQuente;
    }

    public void setMedidorAguaQuente(String medidorAguaQuente) {
        this.medidorAguaQuente = medidorAguaQuente;
    }

    public Long getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Long idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public String getTipoVistoria() {
        return tipoVistoria;
    }

    public void setTipoVistoria(String tipoVistoria) {
        this.tipoVistoria = tipoVistoria;
    }

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getChaves() {
        return chaves;
    }

    public void setChaves(String chaves) {
        this.chaves = chaves;
    }

    public Long getIdImovel() {
        return idImovel;
    }

    public void setIdImovel(Long idImovel) {
        this.idImovel = idImovel;
    }

    public Long getIdAgendamento() {
        return idAgendamento;
    }

    public void setIdAgendamento(Long idAgendamento) {
        this.idAgendamento = idAgendamento;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getObservacaoInterna() {
        return observacaoInterna;
    }

    public void setObservacaoInterna(String observacaoInterna) {
        this.observacaoInterna = observacaoInterna;
    }

    public Integer getQtdFoto() {
        return qtdFoto;
    }

    public void setQtdFoto(Integer qtdFoto) {
        this.qtdFoto = qtdFoto;
    }

    public String getCodDispositivo() {
        return codDispositivo;
    }

    public void setCodDispositivo(String codDispositivo) {
        this.codDispositivo = codDispositivo;
    }

    public String getIdMobile() {
        return idMobile;
    }

    public void setIdMobile(String idMobile) {
        this.idMobile = idMobile;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it changes
     * this Vistoria directly.
     */
    public List<AmbienteVistoria> getAmbientesVistoriasTO() {
        return ambientesVistoriasTO;
    }

    public void setAmbientesVistoriasTO(List<AmbienteVistoria> ambientesVistoriasTO) {
        this.ambientesVistoriasTO = ambientesVistoriasTO;
    }

    public Long getIdTipoVistoria() {
        return idTipoVistoria;
    }

    public void setIdTipoVistoria(Long idTipoVistoria) {
        this.idTipoVistoria = idTipoVistoria;
    }

    public List<Assinatura> getAssinaturas() {
        return assinaturas;
    }

    public void setAssinaturas(List<Assinatura> assinaturas) {
        this.assinaturas = assinaturas;
    }

    public Imovel getImovel() {
        return imovel;
    }

    public void setImovel(Imovel imovel) {
        this.imovel = imovel;
    }

    /**
     * The second energy meter has its own reading, meter and situacao fields, kept apart from the
     * first meter's fields.
     */
    public String getLeituraEnergia2() {
        return leituraEnergia2;
    }

    public void setLeituraEnergia2(String leituraEnergia2) {
        this.leituraEnergia2 = leituraEnergia2;
    }

    public String getMedidorEnergia2() {
        return medidorEnergia2;
    }

    public void setMedidorEnergia2(String medidorEnergia2) {
        this.medidorEnergia2 = medidorEnergia2;
    }

    public Boolean getSituacaoEnergia() {
        return situacaoEnergia;
    }

    public void setSituacaoEnergia(Boolean situacaoEnergia) {
        this.situacaoEnergia = situacaoEnergia;
    }

    public Boolean getSituacaoEnergia2() {
        return situacaoEnergia2;
    }

    public void setSituacaoEnergia2(Boolean situacaoEnergia2) {
        this.situacaoEnergia2 = situacaoEnergia2;
    }

    public Boolean getSituacaoAgua() {
        return situacaoAgua;
    }

    public void setSituacaoAgua(Boolean situacaoAgua) {
        this.situacaoAgua = situacaoAgua;
    }

    public Boolean getSituacaoAguaQuente() {
        return situacaoAguaQuente;
    }

    public void setSituacaoAguaQuente(Boolean situacaoAguaQuente) {
        this.situacaoAguaQuente = situacaoAguaQuente;
    }

    public Boolean getSituacaoGas() {
        return situacaoGas;
    }

    public void setSituacaoGas(Boolean situacaoGas) {
        this.situacaoGas = situacaoGas;
    }

    public Long getIdEmpresaFilial() {
        return idEmpresaFilial;
    }

    public void setIdEmpresaFilial(Long idEmpresaFilial) {
        this.idEmpresaFilial = idEmpresaFilial;
    }

    public List<Contestacao> getContestacoes() {
        return contestacoes;
    }

    public void setContestacoes(List<Contestacao> contestacoes) {
        this.contestacoes = contestacoes;
    }

    /**
     * idEmpresa, idEmpresaFilial and idEmpresaVistoria are three independent Long values; setting
     * one never fills or clears another.
     */
    public Long getIdEmpresaVistoria() {
        return idEmpresaVistoria;
    }

    public void setIdEmpresaVistoria(Long idEmpresaVistoria) {
        this.idEmpresaVistoria = idEmpresaVistoria;
    }

    public List<LocalizacaoVistoriador> getLocalizacoesVistoriador() {
        return localizacoesVistoriador;
    }

    /**
     * Stores the given reference as it is; passing null clears the list, and later edits the
     * caller makes to that list also show up here.
     */
    public void setLocalizacoesVistoriador(List<LocalizacaoVistoriador> localizacoesVistoriador) {
        this.localizacoesVistoriador = localizacoesVistoriador;
    }
}
