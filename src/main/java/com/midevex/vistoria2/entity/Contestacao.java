/*
 * Mutable holder for a dispute raised against an inspection. It stores the inspection and
 * environment context, optional ids pointing at an item, a piece of furniture or an accessory,
 * free-text fields and a rejection flag. getTipoContestacao derives a category label from which of
 * those optional ids are set.
 */
package com.midevex.vistoria2.entity;

public class Contestacao {
	private Long id;
	private String descricao;
	private String nomeAmbienteVistoria;
	/**
	 * Stored as a String, separately from the numeric idAmbienteVistoria, so it carries a
	 * comparison key and not the environment's id.
	 */
	private String codigoComparacaoAmbienteVistoria;
	private Long idVistoria;
	private Long idAmbienteVistoria;
	private Long idItemAmbiente;
	private Long idMobilia;
	private Long idAcessorio;
	private String nome;
	private String comentario;
	/**
	 * Stored as a Boolean, so null (never decided) is a third state apart from true and false.
	 */
	private Boolean rejeitado;

	/**
	 * Checks the ids in a fixed order (item, then accessory, then furniture) and returns the first
	 * one that is set, so that one wins when several are set. With both idItemAmbiente and
	 * idMobilia set the result is "Item". With none of the three set, or only the inspection and
	 * environment ids, it returns "Outro".
	 */
	public String getTipoContestacao() {
		if (this.getIdItemAmbiente() != null) {
			return "Item";
		}
		if (this.getIdAcessorio() != null) {
			return "Acessório";
		}
		// The furniture check runs after the accessory check, so an entry with both idAcessorio
		// and idMobilia set is labelled "Acessório".
		if (this.getIdMobilia() != null) {
			return "Mobília";
		}
		return "Outro";
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public String getNomeAmbienteVistoria() {
		return nomeAmbienteVistoria;
	}
	public void setNomeAmbienteVistoria(String nomeAmbienteVistoria) {
		this.nomeAmbienteVistoria = nomeAmbienteVistoria;
	}
	public String getCodigoComparacaoAmbienteVistoria() {
		return codigoComparacaoAmbienteVistoria;
	}
	public void setCodigoComparacaoAmbienteVistoria(String codigoComparacaoAmbienteVistoria) {
		this.codigoComparacaoAmbienteVistoria = codigoComparacaoAmbienteVistoria;
	}
	public Long getIdVistoria() {
		return idVistoria;
	}
	public void setIdVistoria(Long idVistoria) {
		this.idVistoria = idVistoria;
	}
	public Long getIdAmbienteVistoria() {
		return idAmbienteVistoria;
	}
	public void setIdAmbienteVistoria(Long idAmbienteVistoria) {
		this.idAmbienteVistoria = idAmbienteVistoria;
	}
	public Long getIdItemAmbiente() {
		return idItemAmbiente;
	}
	public void setIdItemAmbiente(Long idItemAmbiente) {
		this.idItemAmbiente = idItemAmbiente;
	}
	public Long getIdMobilia() {
		return idMobilia;
	}
	public void setIdMobilia(Long idMobilia) {
		this.idMobilia = idMobilia;
	}
	public Long getIdAcessorio() {
		return idAcessorio;
	}
	public void setIdAcessorio(Long idAcessorio) {
		this.idAcessorio = idAcessorio;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getComentario() {
		return comentario;
	}
	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
	
	public Boolean getRejeitado() {
		return rejeitado;
	}
	public void setRejeitado(Boolean rejeitado) {
		this.rejeitado = rejeitado;
	}
}
