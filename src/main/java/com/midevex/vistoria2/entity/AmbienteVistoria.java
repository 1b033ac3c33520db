/*
 * Mutable holder for one environment recorded in an inspection. It carries several identifiers
 * (its own id, a referenced environment id, a comparison key and a mobile-side id), free text for
 * a name other than a catalogued one, a complement, an ordering number and a video flag. It also
 * holds four child lists: items, furniture, accessories and damages.
 */
package com.midevex.vistoria2.entity;

import java.util.List;

public class AmbienteVistoria {
	private Long id;
	/**
	 * Both idAmbiente and outroAmbiente can be set, and nothing in this class makes them
	 * exclusive, so readers must decide which one to use.
	 */
	private Long idAmbiente;
	private String outroAmbiente;
	private String idComparativo;
	private String idMobile;
	private String complemento;
	private Integer ordem;
	/**
	 * None of the child lists is initialised, so each getter returns null until its setter is
	 * called. Check for null before iterating or adding to them.
	 */
	private List<ItemAmbiente> itensAmbientesTo;
	private List<Mobilia> mobiliasTo;
	private List<Acessorio> acessoriosTo;
	private List<DanoAmbiente> danos;
	/**
	 * Kept as a Boolean, so it has three states: true, false and null when it was never set.
	 */
	private Boolean possuiVideo;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getIdAmbiente() {
		return idAmbiente;
	}
	public void setIdAmbiente(Long idAmbiente) {
		this.idAmbiente = idAmbiente;
	}
	public String getOutroAmbiente() {
		return outroAmbiente;
	}
	public void setOutroAmbiente(String outroAmbiente) {
		this.outroAmbiente = outroAmbiente;
	}
	public String getIdComparativo() {
		return idComparativo;
	}
	public void setIdComparativo(String idComparativo) {
		this.idComparativo = idComparativo;
	}
	public String getComplemento() {
		return complemento;
	}
	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}
	public String getIdMobile() {
		return idMobile;
	}
	public void setIdMobile(String idMobile) {
		this.idMobile = idMobile;
	}
	public Integer getOrdem() {
		return ordem;
	}
	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}
	public List<ItemAmbiente> getItensAmbientesTo() {
		return itensAmbientesTo;
	}
	public void setItensAmbientesTo(List<ItemAmbiente> itensAmbientesTo) {
		this.itensAmbientesTo = itensAmbientesTo;
	}
	public List<Mobilia> getMobiliasTo() {
		return mobiliasTo;
	}
	public void setMobiliasTo(List<Mobilia> mobiliasTo) {
		this.mobiliasTo = mobiliasTo;
	}
	public List<Acessorio> getAcessoriosTo() {
		return acessoriosTo;
	}
	public void setAcessoriosTo(List<Acessorio> acessoriosTo) {
		this.acessoriosTo = acessoriosTo;
	}
	public List<DanoAmbiente> getDanos() {
		return danos;
	}
	public void setDanos(List<DanoAmbiente> danos) {
		this.danos = danos;
	}

	public Boolean getPossuiVideo() {
		return possuiVideo;
	}

	public void setPossuiVideo(Boolean possuiVideo) {
		this.possuiVideo = possuiVideo;
	}
}
