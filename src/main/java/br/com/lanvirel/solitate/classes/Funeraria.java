package br.com.lanvirel.solitate.classes;

/**
 * Plain data holder for a funeral home of the list. urllogo is the logo's file name under
 * "empresas/".
 */
public class Funeraria {

	private int idfuneraria;
	private String nomefuneraria;
	private String telefone;
	private String endereco;
	private String urllogo;

	public Funeraria(int idfuneraria, String nomefuneraria, String telefone, String endereco, String urllogo) {
		this.idfuneraria = idfuneraria;
		this.nomefuneraria = nomefuneraria;
		this.telefone = telefone;
		this.endereco = endereco;
		this.urllogo = urllogo;
	}

	public int getIdfuneraria() {
		return idfuneraria;
	}

	public String getNomefuneraria() {
		return nomefuneraria;
	}

	public String getTelefone() {
		return telefone;
	}

	public String getEndereco() {
		return endereco;
	}

	public String getUrllogo() {
		return urllogo;
	}

}
