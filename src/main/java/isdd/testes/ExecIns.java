/*
 * Runs one request-and-reply exchange through the isdd.instantaneo API. A factory registers the
 * client, the client connects to transaction "H805", sends a one-character message encoded in code
 * page 037, then reads the reply and prints it decoded the same way. Each step needs the one
 * before it, because a connection exists only after conectarTransacao succeeds. Any error is
 * printed and ends the run early, and the finally block disconnects a connection that was opened.
 * All state is local to run, so one instance can be handed to many threads at once.
 */
package isdd.testes;

import isdd.instantaneo.IISDINS;
import isdd.instantaneo.IISDINSConexao;
import isdd.instantaneo.ISDINSFactory;
import isdd.instantaneo.ISDINSRoteadorCICS;
import isdd.util.ISDException;

import java.io.UnsupportedEncodingException;

public class ExecIns implements Runnable{

	public void run(){
	
		// Declaracao de variaveis de teste
		String strSaida = new String();
		String strEntrada = new String();
		String strAplic = new String("H805");
		
		byte [] bufTx = new byte[127];
		byte [] bufRx = new byte[1024];
		
		IISDINSConexao objInsConn = null;
		ISDINSRoteadorCICS objRxRoteador = null;
		
		try {
	      
			// Registrando no Instantaneo
			System.out.println("--> Registrando...");
			IISDINS objIsdins = ISDINSFactory.criarObjeto("TesteINS", 4);
			
			// Conectando a transacao
			System.out.println("--> Conectando...");
			System.out.println("Aplicacao: " + strAplic);
			objInsConn = objIsdins.conectarTransacao(strAplic);
			
			// Transmissao de dados
			strSaida = "1";
			// Cp037 is the EBCDIC code page Java supports under that name, and it is single-byte,
			// so "1" becomes one byte and the count printed below is 1.
			bufTx    = strSaida.getBytes("Cp037");
			System.out.println("--> Transmitindo...");
			System.out.println("Buffer Transmissao: " + strSaida);
			System.out.println("Nro bytes transmitidos: " + bufTx.length);
			objInsConn.transmitir(bufTx);
			
			// Recepcao de dados
			System.out.println("--> Recebendo...");
			bufRx    = objInsConn.receber();
			// The whole reply array is decoded with the same code page, one character per byte.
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
			try {
				// desconexao da transacao
				if (objInsConn != null) {
					System.out.println("--> Desconectando Transacao...");
					// If this throws, the sleep below is skipped and the handler after this try
					// prints the error.
					objInsConn.desconectarTransacao();
				}
				// Also runs after a catch returns; holds the thread three seconds before it ends.
				Thread.sleep(3000);
	      		} catch (ISDException erro) {
				System.out.print("\nErro no metodo: " + erro.getFuncaoErro() + "\n"
					  	 + "Codigo de erro: " + erro.getCodigoErro() + "\n"
					  	 + "Erro: " + erro.getMensagem() + "\n"
					  	 + "Erro Secundario: " + erro.getCodigoErroSecundario());
	      		} catch (InterruptedException interruptedException) {
				System.out.println(interruptedException.toString());
			}
			System.out.println("--> Fim.");
     	      	}
	} // end run
	
}
