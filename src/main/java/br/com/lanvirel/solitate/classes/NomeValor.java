package br.com.lanvirel.solitate.classes;

/**
 * A name and a value: a field posted to the server, or an item of the picker list.
 */
public class NomeValor {

	private String name;
	private String value;

	public NomeValor(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
