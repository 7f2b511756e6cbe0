/*
 * Runs the same single exchange with the isdd.instantaneo API as a standalone program. It
 * registers, connects to transaction "H805", sends "1" encoded in code page 037, then receives the
 * reply and prints it decoded. Errors are printed and end main early, and the finally block
 * disconnects an open connection. That block ends with System.exit(0), so the process exits with
 * status 0 on every path, after a failure as well as after success.
 */
package isdd.testes;

import isdd.instantaneo.IISDINS;
import isdd.instantaneo.IISDINSConexao;
import isdd.instantaneo.ISDINSFactory;
import isdd.instantaneo.ISDINSRoteadorCICS;
import isdd.util.ISDException;

import java.io.UnsupportedEncodingException;

//****************************************************************
// testes.TesteIns

public class TesteIns {

	public static void main(String args[]) {
		
	   // Declaracao de variaveis de teste
	   String strSaida = new String();
	   String strEntrada = new String();
	   String strAplic = new String("H805");
		
	   byte [] bufTx = new byte[127];
	   byte [] bufRx = new byte[1024];
		
	   IISDINSConexao objInsConn = null;
	   ISDINSRoteadorCICS objRxRoteador = null;
		
	   try {
	      System.out.println("--> Teste do Instantaneo em Java...\n");
	
    	   // Registrando no Instantaneo
	      System.out.println("--> Registrando...\n");
	      IISDINS objIsdins = ISDINSFactory.criarObjeto("TesteINS", 4);
			
    	   // Conectando a transacao
	      System.out.println("--> Conectando...");
	      System.out.println("Aplicacao: " + strAplic);
	      objInsConn = objIsdins.conectarTransacao(strAplic);
	        
		// Transmissao de dados
		strSaida = "1";
		// Code page 037 is single-byte, so the one-character string yields one byte.
		bufTx    = strSaida.getBytes("Cp037");
		System.out.println("\n--> Transmitindo...");
		System.out.println("Buffer Transmissao: " + strSaida);
		System.out.println("Nro bytes transmitidos: " + bufTx.length);
		objInsConn.transmitir(bufTx);
        
		// Recepcao de dados
		System.out.println("\n--> Recebendo...");
		bufRx    = objInsConn.receber();
		strEntrada = new String(bufRx, 0, bufRx.length, "Cp037");
		System.out.println("Buffer Recepcao: " + strEntrada);
		System.out.println("Nro de bytes Recebidos: " + bufRx.length);
		
	   } catch (UnsupportedEncodingException erroconv) {
    	   	System.out.print("Erro na conversao dos dados.");
        	return;
     	   } catch (ISDException e) {
    	    	System.out.print("\nErro no metodo: " + e.getFuncaoErro() + "\n"
		       			  + "Codigo de erro: " + e.getCodigoErro() + "\n"
				       	  + "Erro: " + e.getMensagem() + "\n"
				       	  + "Erro Secundario: " + e.getCodigoErroSecundario());
        	return;
     	   } catch (Exception erro) {
       		erro.printStackTrace();
        	return;
	   } finally {
		   // Disconnect runs only if conectarTransacao returned a connection. A failure in it is
		   // printed, and the exit below still runs.
		   try {
           		// desconexao da transacao
			if (objInsConn != null) {
			      System.out.println("\n--> Desconectando Transacao...");
			      objInsConn.desconectarTransacao();
			}
	   	     } catch (ISDException erro) {
			      System.out.print("\nErro no metodo: " + erro.getFuncaoErro() + "\n"
					    	 + "Codigo de erro: " + erro.getCodigoErro() + "\n"
						 + "Erro: " + erro.getMensagem() + "\n"
						 + "Erro Secundario: "+ erro.getCodigoErroSecundario());
	   	     }
		   System.out.println("\n--> Fim.");
		   // System.exit stops the JVM at this point, whatever other threads are still alive.
		   System.exit(0);
           	}
	} // end main
}
