/*
 * Value object for a city: an id, a name and a two-letter state code. Setting the code also fills
 * in the full state name by matching it against 27 fixed codes, so the name can change only
 * through setUf.
 */
package br.com.lanvirel.solitate.classes;

public class Cidades {

	private int midcidade;
	private String mNomecidade;
	private String mUf;
	private String mNomeEstado;
	
	public Cidades(int id, String nome, String uf){
		midcidade = id;
		mNomecidade = nome;
		mUf = uf;
		// The constructor goes through setUf so that mNomeEstado is filled in from the start.
		setUf(uf);
	}

	public int getIdcidade() {
		return midcidade;
	}

	public void setIdcidade(int cid) {
		this.midcidade = cid;
	}

	public String getNomecidade() {
		return mNomecidade;
	}

	public void setNomecidade(String ncid) {
		this.mNomecidade = ncid;
	}

	public String getUf() {
		return mUf;
	}

	public void setUf(String uf) {
		
		// Matching uses case-sensitive equals: "SP" gives "São Paulo", but "sp" matches nothing.
		// An unknown code leaves mNomeEstado as it was, which is null on a new object. A null uf
		// throws NullPointerException at the first equals.
		this.mUf = uf;
		if(this.mUf.equals("AC")) setNomeEstado("Acre");
		if(this.mUf.equals("AL")) setNomeEstado("Alagoas");
		if(this.mUf.equals("AP")) setNomeEstado("Amapá");
		if(this.mUf.equals("AM")) setNomeEstado("Amazonas");
		if(this.mUf.equals("BA")) setNomeEstado("Bahia");
		if(this.mUf.equals("CE")) setNomeEstado("Ceará");
		if(this.mUf.equals("ES")) setNomeEstado("Espírito Santo");
		if(this.mUf.equals("GO")) setNomeEstado("Goiás");
		if(this.mUf.equals("MA")) setNomeEstado("Maranhão");
		if(this.mUf.equals("MT")) setNomeEstado("Mato Grosso");
		if(this.mUf.equals("MS")) setNomeEstado("Mato Grosso do Sul");
		if(this.mUf.equals("MG")) setNomeEstado("Minas Gerais");
		if(this.mUf.equals("PA")) setNomeEstado("Pará");
		if(this.mUf.equals("PB")) setNomeEstado("Paraíba");
		if(this.mUf.equals("PR")) setNomeEstado("Paraná");
		if(this.mUf.equals("PE")) setNomeEstado("Pernambuco");
		if(this.mUf.equals("PI")) setNomeEstado("Piauí");
		if(this.mUf.equals("RJ")) setNomeEstado("Rio de Janeiro");
		if(this.mUf.equals("RN")) setNomeEstado("Rio Grande do Norte");
		if(this.mUf.equals("RS")) setNomeEstado("Rio Grande do Sul");
		if(this.mUf.equals("RO")) setNomeEstado("Rondônia");
		if(this.mUf.equals("RR")) setNomeEstado("Roraima");
		if(this.mUf.equals("SC")) setNomeEstado("Santa Catarina");
		if(this.mUf.equals("SP")) setNomeEstado("São Paulo");
		if(this.mUf.equals("SE")) setNomeEstado("Sergipe");
		if(this.mUf.equals("TO")) setNomeEstado("Tocantins");
		if(this.mUf.equals("DF")) setNomeEstado("Distrito Federal");
		
	}

	public String getNomeEstado() {
		return mNomeEstado;
	}

	/**
	 * Private, so callers can only change the state name by setting a new code.
	 */
	private void setNomeEstado(String mNomeEstado) {
		this.mNomeEstado = mNomeEstado;
	}
	
	
	
}
