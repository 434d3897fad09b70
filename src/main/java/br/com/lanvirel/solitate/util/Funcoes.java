/*
 * Static text helpers for a screen or parser that works with XML-like tags, Brazilian dates,
 * money, e-mail and month names. The tag readers (obtemdados, obtemdadostag, removedados) work by
 * plain text search and do not parse XML, so for repeated tags only the first opening and the
 * first closing tag count. Date helpers move between dd/mm/yyyy and yyyy-mm-dd by fixed character
 * positions, so their input must already have that exact layout. The methods share no state and
 * can be called in any order.
 */
package br.com.lanvirel.solitate.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Funcoes {
	
	/**
	 * Returns the text between the first "<tag>" and the first "</tag>", or "" when either is
	 * missing; the start skips tag length plus 2 for the angle brackets. For example, tag "a" in
	 * "<a>x</a>" starts at 0+1+2=3 and ends at 4, giving "x".
	 */
	public static String obtemdados(String tag, String origem) {

		String retorno = "";
		String aberta = "<" + tag + ">";
		String fechada = "</" + tag + ">";

		if(origem.indexOf(aberta) >= 0) {
			if(origem.indexOf(fechada) >= 0) {
				retorno = origem.substring(origem.indexOf(aberta) + tag.length() + 2, origem.indexOf(fechada));
			}
		}

		return retorno;
	}

	/**
	 * Works like obtemdados, but the closing tag has its own name, so content can be cut from
	 * "<tag>" up to a different "</tagfechada>".
	 */
	public static String obtemdadostag(String tag, String tagfechada, String origem) {

		String retorno = "";
		String aberta = "<" + tag + ">";
		String fechada = "</" + tagfechada + ">";

		if(origem.indexOf(aberta) >= 0) {
			if(origem.indexOf(fechada) >= 0) {
				retorno = origem.substring(origem.indexOf(aberta) + tag.length() + 2, origem.indexOf(fechada));
			}
		}

		return retorno;
	}

	/**
	 * Returns everything after the first "</tag>", skipping tag length plus 3 for "</" and ">", or
	 * "" when either tag is missing. For example, "<a>x</a>rest" gives "rest".
	 */
	public static String removedados(String tag, String origem) {

		String retorno = "";
		String aberta = "<" + tag + ">";
		String fechada = "</" + tag + ">";

		if(origem.indexOf(aberta) >= 0) {
			if(origem.indexOf(fechada) >= 0) {
				retorno = origem.substring(origem.indexOf(fechada) + tag.length() + 3, origem.length());
			}
		}

		return retorno;

	}

	/**
	 * String.format follows the default locale, which may write a decimal comma, so commas become
	 * points, giving "3.14" for 3.14159.
	 */
	public static String converterDoubleString(double inValue) {
		String strBefore = String.format("%.2f", inValue);
		return SubstituiString(strBefore, ",", ".");
	}

	public static String Sonumeros(String valor) {

		return valor.replaceAll("[^0-9]", "");

	}
	
	public static String SoLetraEnumeros(String valor) {

		return valor.replaceAll("[^0-9A-Za-z]", "");

	}

	/**
	 * Maps characters one to one: each char found at position k of ca becomes the char at position
	 * k of cb. The builder is only created at the first match, so a string with nothing to replace
	 * is returned as the same object.
	 */
	public static String SubstituiString(String source, String ca, String cb) {
		int len = source.length();
		StringBuilder dest = null;

		for (int i = 0; i < len; i++) {
			char c = source.charAt(i);
			int indexOf = ca.indexOf(c);

			if (indexOf >= 0) {
				c = cb.charAt(indexOf);
				if (dest == null) {
					dest = new StringBuilder(len);
					dest.append(source, 0, i);
				}
			}

			if (dest != null) {
				dest.append(c);
			}
		}

		return dest != null ? dest.toString() : source;
	}

	/**
	 * Cuts valor to tamanho chars, or pads it to tamanho with caracter on the left (aEsquerda
	 * true) or right. An empty pad falls back to a space. For example, ("7", "0", 3, true) gives
	 * "007".
	 */
	public static String Formata(String valor, String caracter, int tamanho, Boolean aEsquerda) {

		String retorno;

		if ("".equals(caracter)) {
			caracter = " ";
		}

		if (valor.length() >= tamanho) {
			valor = valor.substring(0, tamanho);
		} else {
			while (valor.length() < tamanho) {
				if (aEsquerda) {
					valor = caracter + valor;
				} else {
					valor = valor + caracter;
				}
			}
		}

		retorno = valor;
		return retorno;
	}

	/**
	 * Dias may be negative to step back; Calendar rolls months and years over as needed.
	 */
	public static String RetornaData(String Formato, Date Data, int Dias) {

		SimpleDateFormat Formatador = new SimpleDateFormat(Formato);
		Calendar c = Calendar.getInstance();
		c.setTime(Data);
		c.add(Calendar.DATE, Dias);

		return Formatador.format(c.getTime());

	}

	/**
	 * Expects dd/mm/yyyy and reads fixed positions, so "dd/mm/yyyy" becomes "yyyy-mm-dd" whatever
	 * the separator chars are.
	 */
	public static String ConverteDMYparaYMD(String dataDMY) {
		String dataY = dataDMY.substring(6, 10);
		String dataM = dataDMY.substring(3, 5);
		String dataD = dataDMY.substring(0, 2);

		String dataYMD = dataY + "-" + dataM + "-" + dataD;

		return dataYMD;
	}

	public static String ConverteYMDparaDMY(String dataYMD, String separador) {
		// Takes yyyy-mm-dd and gives dd, mm, yyyy joined by separador.
		String dataD = dataYMD.substring(8, 10);
		String dataM = dataYMD.substring(5, 7);
		String dataY = dataYMD.substring(0, 4);

		String dataDMY = dataD + separador + dataM + separador + dataY;

		return dataDMY;
	}

	public static boolean DataValida(String dataDMY) {

		if (dataDMY.length() == 10) {
			// dd/mm/yyyy, a real day of a real month.
			SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
			formato.setLenient(false);
			ParsePosition posicao = new ParsePosition(0);
			// Non-lenient parsing rejects impossible days, and the index check makes sure all 10
			// chars were used, not just a valid prefix.
			return formato.parse(dataDMY, posicao) != null && posicao.getIndex() == 10;
		} else {
			return false;
		}

	}

	public static boolean EmailValido(String email) {

		boolean retorno = true;

		if (email == null || !(email.length() > 0)) {
			retorno = false;
		} else {
			String exprReg = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
			Pattern msg = Pattern.compile(exprReg, Pattern.CASE_INSENSITIVE);
			Matcher e = msg.matcher(email);
			retorno = e.matches();
		}

		return retorno;

	}
	
	public static String AnomesParaMesExtensoAno(String DataAnomes){
		
		String mesExtenso;		
		
	    // Reads the month from chars 5 and 6 of a yyyy-mm value; a non-numeric month throws
	    // NumberFormatException.
	    switch(Integer.parseInt(DataAnomes.substring(5, 7))){
	         case 1: mesExtenso = "Janeiro / "; break;
	         case 2: mesExtenso = "Fevereiro / "; break;
	         case 3: mesExtenso = "Março / "; break;
	         case 4: mesExtenso = "Abril / "; break;
	         case 5: mesExtenso = "Maio / "; break;
	         case 6: mesExtenso = "Junho / "; break;
	         case 7: mesExtenso = "Julho / "; break;
	         case 8: mesExtenso = "Agosto / "; break;
	         case 9: mesExtenso = "Setembro / "; break;
	         case 10: mesExtenso = "Outubro / "; break;
	         case 11: mesExtenso = "Novembro / "; break;
	         case 12: mesExtenso = "Dezembro / "; break;
	            // An out-of-range month leaves only the year, so "2000-13" gives just "2000".
	            default: mesExtenso = ""; break;
	        }
	    
	    mesExtenso = mesExtenso +  DataAnomes.substring(0, 4);
	    return mesExtenso;	
		
	}
	
	

}
