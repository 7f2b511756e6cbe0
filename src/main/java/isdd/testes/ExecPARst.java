/*
 * Sends one message through the isdd.planodeacesso API and reads replies until the exchange
 * reports it is done. The factory registers the client, the client connects to transaction
 * "SBAT0735", sends an 11-character string encoded in code page 037, then calls receber
 * repeatedly. Each reply carries a buffer, a reception status and an application return code, and
 * the status and code decide whether to read again. Errors are printed and end the run, and the
 * finally block disconnects a connection that was opened. Only local variables are used.
 */
package isdd.testes;

import isdd.planodeacesso.IISDPA;
import isdd.planodeacesso.IISDPAConexao;
import isdd.planodeacesso.ISDPAFactory;
import isdd.planodeacesso.ISDPAStatusRecepcao;
import isdd.util.ISDException;

import java.io.UnsupportedEncodingException;

public class ExecPARst implements Runnable{

	public void run(){
		// Declaracao de variaveis de teste
		String strAplic = new String("SBAT0735");
		String strEntrada = new String();
		byte [] bufConv = new byte[11];
		
		IISDPAConexao objpaconn       = null;
		ISDPAStatusRecepcao objrecebestatus = null;
		int codRetApl = 0;
		int statusRx  = 0;
		
		try {
	        
			// Criando e Registrando no Plano de Acesso
			System.out.println("-> Registrando ...");
			IISDPA objIsdPa = ISDPAFactory.criarObjeto("TstJava");
			
			// Conectando a transacao
			System.out.println("-> Conectando ...");
			objpaconn = objIsdPa.conectarTransacao(strAplic);
			System.out.println("Transação conectada = "+strAplic);
			
			// Transmissao de dados
			System.out.println("-> Transmitindo ...");
			String strSaida = "00010000001";
			System.out.println("Dados transmitidos = "+strSaida);
			System.out.println("Nro bytes transmitidos = "+strSaida.length());
	        // Code page 037 maps each of the 11 characters to one byte, so the length printed
	        // above also equals the number of bytes sent.
	        bufConv = strSaida.getBytes("Cp037");
			objpaconn.transmitir(bufConv);
			
			// Recepcao de dados
			while ((statusRx == 0 || statusRx == 16) && (codRetApl == 0)) {
				System.out.println("-> Recebendo dados ...");
				objrecebestatus = objpaconn.receber();
				byte [] bufRx = objrecebestatus.getBufferRx();
				statusRx      = objrecebestatus.getStatusRecepcao();
				codRetApl     = objrecebestatus.getCodRetornoAplicacao();
				strEntrada  = new String(bufRx, 0, bufRx.length, "Cp037");
				System.out.println("Dados Recebidos: " + strEntrada);
				System.out.println("Status Recep: " + objrecebestatus.getStatusRecepcao());
				System.out.println("Cod. de Retorno da Aplicacao: " + objrecebestatus.getCodRetornoAplicacao());
				System.out.println("Nro bytes recebidos: " + bufRx.length);
			}
			
     		} catch (UnsupportedEncodingException erroconv) {
			System.out.print("Erro na conversao dos dados");
            return;
     		} catch (ISDException erro) {
			System.out.print("\nErro no metodo: " + erro.getFuncaoErro() + "\n"
					   + "Codigo de erro: " + erro.getCodigoErro() + "\n"
					   + "Erro: " + erro.getMensagem() + "\n"
					   + "Erro Secundario: " + erro.getCodigoErroSecundario());
       			return;
     		} catch (Exception erro) {
       			erro.printStackTrace ();
       			return;
     		} finally {
 	      		try {
				// desconexao da transacao
				if (objpaconn != null) {
					System.out.println("\n-> Desconectando Transacao ...");
					objpaconn.desconectarTransacao();
					// The three-second pause happens only when a connection was opened and its
					// disconnect did not throw.
					Thread.sleep(3000);
				}
     	      		} catch (ISDException erro) {
				System.out.print("\nErro no metodo: " + erro.getFuncaoErro() + "\n"
					  	 + "Codigo de erro: " + erro.getCodigoErro() + "\n"
						 + "Erro: " + erro.getMensagem() + "\n"
						 + "Erro Secundario: " + erro.getCodigoErroSecundario());
      		     	} catch (InterruptedException interruptedException) {
				System.out.println(interruptedException.toString());
			}
			System.out.println("\n-> Fim.");
     	      	}
	} // end run
}
