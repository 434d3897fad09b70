/*
 * Mutable data holder for one record read elsewhere: idfalecido, nome, apelido, nascimento, morte,
 * causamorte, velorio, sepultamento, pai, mae, a photo URL, idfuneraria with its logo URL, and
 * residiaem. Everything is set at once through the constructor and can later be read or replaced
 * through plain getters and setters, with no validation. Dates and the record id are kept as
 * strings, while idfuneraria is the only int.
 */
package br.com.lanvirel.solitate.classes;

public class Falecido {

	private String idfalecido;
	private String nome;
	private String apelido;
	private String nascimento;
	private String morte;
	private String causamorte;
	private String velorio;
	private String sepultamento;
	private String pai;
	private String mae;
	private String urlfoto;
	private int    idfuneraria;
	private String urllogofuneraria;
	private String residiaem;
	
	/**
	 * Thirteen of the fourteen arguments are Strings, so swapping two adjacent ones still compiles
	 * and silently fills the wrong fields. The parameters foto, urllogo and ondemorou are stored
	 * in urlfoto, urllogofuneraria and residiaem.
	 */
	public Falecido(String idfalecido, String nome, String apelido, String nascimento, String morte, String causamorte, String velorio, String sepultamento, String pai, String mae, String foto, int idfuneraria, String urllogo, String ondemorou) {

		this.idfalecido = idfalecido;
		this.nome = nome;
		this.apelido = apelido;
		this.nascimento = nascimento;
		this.morte = morte;
		this.causamorte = causamorte;
		this.velorio = velorio;
		this.sepultamento = sepultamento;
		this.pai = pai;
		this.mae = mae;
		this.urlfoto = foto;
		this.idfuneraria = idfuneraria;
		this.urllogofuneraria = urllogo;
		this.residiaem = ondemorou;
		
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getApelido() {
		return apelido;
	}

	public void setApelido(String apelido) {
		this.apelido = apelido;
	}

	public String getNascimento() {
		return nascimento;
	}

	public void setNascimento(String nascimento) {
		this.nascimento = nascimento;
	}

	public String getMorte() {
		return morte;
	}

	public void setMorte(String morte) {
		this.morte = morte;
	}

	public String getCausamorte() {
		return causamorte;
	}

	public void setCausamorte(String causamorte) {
		this.causamorte = causamorte;
	}

	public String getVelorio() {
		return velorio;
	}

	public void setVelorio(String velorio) {
		this.velorio = velorio;
	}

	public String getSepultamento() {
		return sepultamento;
	}

	public void setSepultamento(String sepultamento) {
		this.sepultamento = sepultamento;
	}

	public String getPai() {
		return pai;
	}

	public void setPai(String pai) {
		this.pai = pai;
	}

	public String getMae() {
		return mae;
	}

	public void setMae(String mae) {
		this.mae = mae;
	}

	public String getUrlfoto() {
		return urlfoto;
	}

	public void setUrlfoto(String urlfoto) {
		this.urlfoto = urlfoto;
	}

	public String getIdfalecido() {
		return idfalecido;
	}

	public void setIdfalecido(String idfalecido) {
		this.idfalecido = idfalecido;
	}

	public int getIdfuneraria() {
		return idfuneraria;
	}

	public void setIdfuneraria(int idfuneraria) {
		this.idfuneraria = idfuneraria;
	}

	public String getUrllogofuneraria() {
		return urllogofuneraria;
	}

	public void setUrllogofuneraria(String urllogofuneraria) {
		this.urllogofuneraria = urllogofuneraria;
	}

	public String getResidiaem() {
		return residiaem;
	}

	public void setResidiaem(String residiaem) {
		this.residiaem = residiaem;
	}
	
	
	
}
