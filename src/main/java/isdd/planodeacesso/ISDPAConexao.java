package isdd.planodeacesso;

import isdd.interno.BlocoRx;
import isdd.interno.ISDApi;
import isdd.interno.ISDAplic;
import isdd.interno.ISDIPAddress;
import isdd.interno.ISDTCP;
import isdd.util.ISDException;
import isdd.util.ISDInfoServidor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Conexao com o servidor ISD pelo plano de acesso.
 */
public class ISDPAConexao implements IISDPAConexao {

    // documentada em IISDPAConexao
    protected ISDPAConexao(String strRemApl, String strLocalizacao, ISDAplic aplicData, ISDInfoServidor aplicInfo,
        ISDPAConexaoSistemaSeguranca connSeg)
        throws ISDException {
        
        m_objIsdpaconnseg = connSeg;
        init(strRemApl, strLocalizacao, aplicData, aplicInfo, 0);
        
        m_SegFlag = 1;
        m_conseg++;
        
    } // Fim do construtor

    /**
     * Inicializa a classe.
     * 
     * Documentados:
     * <ul>
     * <li>para os parametros, na classe anterior;</li>
     * <li> throws ISDException - na classe anterior.</li>
     * </ul>
     */
    protected ISDPAConexao(String strRemApl, String strLocalizacao, ISDAplic aplicData, ISDInfoServidor aplicInfo,
    		int iFlagSeg)
        throws ISDException {
        
        init(strRemApl, strLocalizacao, aplicData, aplicInfo, iFlagSeg);
        
    } // Fim do construtor

    
    /**
     * Inicializa a classe.
     * 
     * Documentados:
     * <ul>
     * <li>para os parametros, no constructor;</li>
     * <li> iFlagSeg: indica o uso de sistema de seguranca. Diferente de 0 significa uso. </li>
     * <li> throws ISDException - no constructor.</li>
     * </ul>
     */
	protected void init(String strRemApl, String strLocalizacao, ISDAplic aplicData, ISDInfoServidor aplicInfo,
			int iFlagSeg) throws ISDException {

		// Areas de preenchimento (zeros e brancos EBCDIC)
		byte zero = 0;
		m_abyZeros = new byte[50];
		Arrays.fill(m_abyZeros, zero);

		byte branco = 64;
		m_abyBrancos = new byte[50];
		Arrays.fill(m_abyBrancos, branco);
    	    
		objIsdapi = new ISDApi();
		ISDIPAddress objIP = new ISDIPAddress(aplicData.getIP_ISDServ()); 
		
		objIsdapi.leArqConfiguracao();

		m_objIsdaplic = aplicData;
        m_objIsdinfo = aplicInfo;
    
        m_strRemApl = strRemApl + "        ";
        m_strRemApl = m_strRemApl.substring(0, 9);
        
        try {
            m_abyRemApl_E = m_strRemApl.getBytes("Cp037");
        } catch (UnsupportedEncodingException e) {
            throw new ISDException("erro de convers\u00e3o - " + e.getMessage(), "ISDPAConexao.ISDPAConexao",
                36, 0);
        }
        m_SegFlag = iFlagSeg;
        
		// instancia o buffer de saida
        m_baos = new ByteArrayOutputStream(142);
        
        // Inicializa o timeout default.
        m_intTimeoutDef = objIsdapi.getTimeoutNetDefault();
        // codigo do departamento do aplicativo local
        m_intCodJuncao = objIsdapi.getDepartmentCode();
         
		byte bySolicitacao = 1;
		byte byProtocolo = m_objIsdaplic.getServico();
		int iRetorno = 0;
		int iTamTexto = 128;
		int iLl = TAM_HEADER_REDE + iTamTexto;
        
		// Estabelece conexao com o servidor.
		m_bConectado = true;
		try {
			m_objisdtcp = new ISDTCP(objIP.getstrIP(), aplicData.getPortISDServ(),
					objIsdapi.getTimeoutConnect());		
		} catch (Exception ex) {
			throw (new ISDException(ex.getMessage(), "ISDPAConexao.ISDPAConexao - init",
					261, 0));
		}
		try {
			fluxoComunic = " (" + InetAddress.getLocalHost().getHostAddress() + " -> " + objIP.getstrIP() + 
					":" + aplicData.getPortISDServ() + ")";
		} catch (Exception ex) {
			fluxoComunic = " (255.255.255.255 -> " + objIP.getstrIP() + 
			":" + aplicData.getPortISDServ() + ")";
		}
	
		try {
		    consultarInfoServidor();
		    
			// Gera dados para transmitir e envia requisicao para servidor atraves da ISDTCP.
			m_baos = new ByteArrayOutputStream(142);
			m_dosSaidaDeDados = new DataOutputStream(m_baos);
	
			m_dosSaidaDeDados.writeInt(iLl);
			m_dosSaidaDeDados.writeByte(bySolicitacao);
			m_dosSaidaDeDados.writeByte(byProtocolo);
			m_dosSaidaDeDados.writeInt(iRetorno);
			m_dosSaidaDeDados.writeInt(iTamTexto);
			
			m_dosSaidaDeDados.writeInt(aplicData.getBULS());
						
			// Preenche o nome do aplicativo (local).
			String strAux = m_objIsdaplic.getAplicLocal();
			m_dosSaidaDeDados.writeBytes(strAux);
			int iTamFalta = 8 - strAux.length();
			m_dosSaidaDeDados.write(m_abyZeros, 0, iTamFalta);
	
			// Preenche o nome do programa (local).
			strAux = m_objIsdaplic.getProgLocal();
			m_dosSaidaDeDados.writeBytes(strAux);
			iTamFalta = 32 - strAux.length();
			m_dosSaidaDeDados.write(m_abyZeros, 0, iTamFalta);
	
			// Preenche o codigo do departamento local.
			m_dosSaidaDeDados.writeInt(m_objIsdaplic.getCodJuncao());
					
			// Preenche o ID da transacao de aplicativo.
			m_dosSaidaDeDados.writeInt(m_objIsdaplic.hashCode());
	
			// Preenche o ID desta conexao.
			m_dosSaidaDeDados.writeInt(this.hashCode());
	
			// Preenche o nome do usuario (local).
			strAux = m_objIsdaplic.getUser();
			m_dosSaidaDeDados.writeBytes(strAux);
			iTamFalta = 20 - strAux.length();
			m_dosSaidaDeDados.write(m_abyZeros, 0, iTamFalta);
	
			// Preenche o nome do Terminal (local).
			strAux = m_objIsdaplic.getTerminal();
			m_dosSaidaDeDados.writeBytes(strAux);
			iTamFalta = 32 - strAux.length();
			m_dosSaidaDeDados.write(m_abyZeros, 0, iTamFalta);
	
			// Preenche o codigo do departamento remoto (sempre "0").
			m_dosSaidaDeDados.writeBytes("0");
	
			// Preenche o perfil remoto (sempre "0").
			m_dosSaidaDeDados.writeBytes("0");
	
			// Preenche o nome do aplicativo remoto.
			m_dosSaidaDeDados.writeBytes(strRemApl);
			iTamFalta = 8 - strRemApl.length();
			m_dosSaidaDeDados.write(m_abyZeros, 0, iTamFalta);
	
			// Preenche o nome da localizacao dos HACs.
			if (strLocalizacao == null) {
				m_dosSaidaDeDados.write(m_abyZeros, 0, 8);
			} else {
				m_dosSaidaDeDados.writeBytes(strLocalizacao);
				iTamFalta = 8 - strLocalizacao.length();
				m_dosSaidaDeDados.write(m_abyZeros, 0, iTamFalta);			
			}
	
			// Preenche o flag de uso do sistema de seguranca.
			m_dosSaidaDeDados.writeByte(iFlagSeg);
						
			// Preenche o modo de processamento (sempre 0).
			m_dosSaidaDeDados.writeByte(0);
	
			// Manda dados para o servidor atraves da conexao.
			m_dosSaidaDeDados.flush();
			byte[] byDados = m_baos.toByteArray();
			m_objisdtcp.transmitir(byDados);
	
			// Le respostas ate receber a resposta de criacao de conexao (-127).
			while (bySolicitacao != -127) {
				byte[] byMsg = m_objisdtcp.receber(m_intTimeoutDef);
				m_bais = new ByteArrayInputStream(byMsg);
				m_disEntradaDeDados = new DataInputStream(m_bais);
	
				iLl = byMsg.length;
				bySolicitacao = m_disEntradaDeDados.readByte();
				byProtocolo = m_disEntradaDeDados.readByte();
				iRetorno = m_disEntradaDeDados.readInt();
				iTamTexto = m_disEntradaDeDados.readInt();
	
				// Caso a resposta seja de criacao de conexao, salva valores recebidos.
				if (bySolicitacao == -127) { 
					// Caso o retorno indique erro, retorna erro de conexao.
					if (iRetorno != 0) {
						m_dosSaidaDeDados.close();
						m_disEntradaDeDados.close();
						m_objisdtcp.desconectar();
	
						if (iRetorno == 256) {
							throw (new ISDException("", "ISDPAConexao.ISDPAConexao",
								8, 0));
						} else if (iRetorno == 258) {
							throw (new ISDException("", "ISDPAConexao.ISDPAConexao",
							39, 0));
						} else {
							throw (new ISDException("", "ISDPAConexao.ISDPAConexao",
								iRetorno, 0));
						}
					}
					if (iTamTexto != 25) {
						m_dosSaidaDeDados.close();
						m_disEntradaDeDados.close();
						m_objisdtcp.desconectar();
						throw (new ISDException("", "ISDPAConexao.ISDPAConexao",
							261, 0));
					}
					m_iBULS = m_disEntradaDeDados.readInt();
					m_iBCONN = m_disEntradaDeDados.readInt();
					m_iBCONNid = m_disEntradaDeDados.readInt();
	
					m_byConfTx = m_disEntradaDeDados.readByte();
	
					m_intTimeoutHost = m_disEntradaDeDados.readInt();
					m_intTimeoutConf = m_disEntradaDeDados.readInt();
					m_intTimeoutNet = m_disEntradaDeDados.readInt();
	
					m_objIsdinfo.setConfirmacaoTx(m_byConfTx);
				} // Fim do tratamento de criacao de conexao.
			} // Fim do while.
		} catch (Exception erro) {
			// Trata excecoes geradas por dados incompletos ou erros de conexao.
			try {
				m_dosSaidaDeDados.close();
				m_disEntradaDeDados.close();
				m_bConectado = false;
			} catch (Exception e) {
			}

			m_objisdtcp.desconectar();

			if (erro instanceof InterruptedIOException) {
				throw (new ISDException("", "ISDPAConexao.ISDPAConexao - init",
					18, 0));
			}
			if (erro instanceof ISDException) {
				ISDException e = (ISDException) erro;
				int iCodErro = e.getCodigoErro();
				if (iCodErro == 256) {
					iCodErro = 18;
				}
				throw (new ISDException(erro.getMessage() + fluxoComunic,
					"ISDPAConexao.ISDPAConexao - init" + " - "
							+ e.getFuncaoErro(), iCodErro,
					0));
			}
			throw (new ISDException(erro.getMessage(),
				"ISDPAConexao.ISDPAConexao - init",
				261, 0));
		} finally {
			try {
				m_baos.close();
				m_bais.close();
			} catch (Exception e) {
			} // Nao eh possivel fechar.
		}
	}
    
    
    // Documentada em IISDPAConexao.java
    public ISDInfoServidor consultarInfoServidor()
        throws ISDException {
	
		byte[] byNomeServ = new byte[32];
		byte[] byIdentSist = new byte[1];
		m_baos = new ByteArrayOutputStream(14);
		
		// Verifica se servidor esta conectado.
		if (!m_bConectado) {
			throw(new ISDException("", "ISDPAConexao.consultarInfoServidor", 14, 0));
		}
		
		// Gera dados para transmitir e envia requisicao para servidor atraves da ISDTCP.
		int iLl = TAM_HEADER_REDE;
		byte bySolicitacao = 2;
		byte byProtocolo = m_objIsdaplic.getServico();
		int iRetorno = 0;
		int iTamTexto = 0;
		
		try {
			m_dosSaidaDeDados = new DataOutputStream(m_baos);
			m_dosSaidaDeDados.writeInt(iLl);
			m_dosSaidaDeDados.writeByte(bySolicitacao);
			m_dosSaidaDeDados.writeByte(byProtocolo);
			m_dosSaidaDeDados.writeInt(iRetorno);
			m_dosSaidaDeDados.writeInt(iTamTexto);
			
			// Manda dados para o servidor atraves da conexao.
			m_dosSaidaDeDados.flush();
			byte[] byDados = m_baos.toByteArray();
			
			m_objisdtcp.transmitir(byDados);
			
			// Le respostas ate receber a resposta de informacoes do servidor (-126).
			while(bySolicitacao != -126) { 
			    byte[] byMsg = m_objisdtcp.receber(m_intTimeoutDef);
			    ByteArrayInputStream baisLl = new ByteArrayInputStream(byMsg);
			    m_disEntradaDeDados = new DataInputStream(baisLl);
				
				iLl = byMsg.length;
				bySolicitacao = m_disEntradaDeDados.readByte();
				byProtocolo = m_disEntradaDeDados.readByte();
				iRetorno = m_disEntradaDeDados.readInt();
				iTamTexto = m_disEntradaDeDados.readInt();
				
				if(bySolicitacao == -126) {
					// Caso houver erro, devera ser tratado.
					if (iRetorno != 0) {
						if (iRetorno == 256) {
							throw (new ISDException("",
								"ISDPAConexao.consultarInfoServidor",
								8, 0));
						} else if (iRetorno == 258) {
							throw (new ISDException("",
								"ISDPAConexao.consultarInfoServidor",
								39, 0));
						} else {
							throw (new ISDException("",
								"ISDPAConexao.consultarInfoServidor",
								iRetorno, 0));
						}
					} 
					if (iTamTexto != 63) {
						throw (new ISDException("",
							"ISDPAConexao.consultarInfoServidor",
							261, 0));
					}
					m_objIsdinfo.setTimeoutHost(m_disEntradaDeDados.readInt());
					m_objIsdinfo.setTimeoutConfirmacao(m_disEntradaDeDados.readInt());
					m_objIsdinfo.setTimeoutRede(m_disEntradaDeDados.readInt());
					m_objIsdinfo.setTamMaxMensagem(m_disEntradaDeDados.readInt());

					m_disEntradaDeDados.readByte();
					m_objIsdinfo.setCodigoPostal(m_disEntradaDeDados.readInt()); // Codigo postal.
					
					m_disEntradaDeDados.readByte();
					m_disEntradaDeDados.readByte();

					m_objIsdinfo.setCodigoProprietario(m_disEntradaDeDados.readInt()); // Proprietario.
					m_objIsdinfo.setComplemento(m_disEntradaDeDados.readShort() & 0x0000FFFF);
					byIdentSist[0] = m_disEntradaDeDados.readByte(); // Identificacao do sistema.
					m_strIdentSist = new String(byIdentSist, 0, 1, "US-ASCII");
					
					m_objIsdinfo.setIdioma(m_disEntradaDeDados.readByte());

					// Nome do servidor (32 caracteres).
					m_disEntradaDeDados.read(byNomeServ, 0, 32);
					m_objIsdinfo.setNomeServidor(new String(byNomeServ, 0, 32, "US-ASCII"));
				} else {
					// Outra resposta: o conteudo eh descartado.
					int iTamDescarte = Math.max(0, Math.min(iTamTexto, m_disEntradaDeDados.available()));
					byte[] dadosInvalidos = new byte[iTamDescarte];
					m_disEntradaDeDados.read(dadosInvalidos, 0, iTamDescarte);				
				}
			} // Fim do while.
		} catch (Exception erro) { 
			// Trata excecoes geradas por dados incompletos ou erros de conexao.
			try {
				m_dosSaidaDeDados.close();
				m_disEntradaDeDados.close();
				m_bConectado = false;
			} catch (Exception e) {}
	
			m_objisdtcp.desconectar();
	
			if (erro instanceof InterruptedIOException) {
				throw(new ISDException("","ISDPAConexao.consultarInfoServidor", 18, 0));
			}
			if (erro instanceof ISDException) {
				ISDException e = (ISDException) erro;
				int iCodErro = e.getCodigoErro();
				if(iCodErro == 256) {
					iCodErro = 18;
				}
				throw(new ISDException(erro.getMessage(), "ISDPAConexao.consultarInfoServidor" + " - " + e.getFuncaoErro(),iCodErro, 0)); 
			}
			throw(new ISDException(erro.getMessage(), "ISDPAConexao.consultarInfoServidor", 261, 0));
		} finally {
    		try {
    			m_baos.close();
    			m_bais.close();
    		} catch (Exception e) {} // Nao eh possivel fechar.
		}
		return (m_objIsdinfo);
    }

    // Documentada em IISDPAConexao.java
    public void transmitir(byte[] bufTx)
            throws ISDException {
        
        boolean bAguardaConfirmacao = false;
		
		byte[] HACDados = new byte[253];
				
		if (bufTx == null) {
			throw (new ISDException("", "ISDPAConexao.transmitir", 38, 0));
		}
		int iNumBytes = bufTx.length;
		if (iNumBytes > m_objIsdinfo.getTamMaxMensagem()) {
			throw (new ISDException(" ", "ISDPAConexao.transmitir", 21, 0));
		}
		m_baos = new ByteArrayOutputStream(72 + 74 + 4 + iNumBytes);
		
		// Verifica se servidor esta conectado.
		if (!m_bConectado) {
			throw (new ISDException("", "ISDPAConexao.transmitir", 14, 0));
		}
		if (m_SegFlag != 0 && m_conseg == 0) {
			throw (new ISDException("", "ISDPAConexao.transmitir", 55, 0));
		}
			   
		byte bySolicitacao = 3;
		byte byProtocolo = m_objIsdaplic.getServico();
		int iRetorno = 0;
	
		int iTamTexto = 82;
	
		int iContinua = 1;
	
		// Header de transmissao.
		byte HTXidentBloco = (byte)0xF1;
		int HTXmsgSize = 2 + 66;
		byte HTXcompMsg = 0;
		int segValAssinatura = objIsdapi.getValidSignatureLimit();		
		
		// Com seguranca, inclui o header de seguranca.
		if (m_SegFlag != 0 && m_conseg != 0) {
			iTamTexto += TAM_HEADER_SEG;
			HTXmsgSize += TAM_HEADER_SEG;
			m_objIsdpaconnseg.obterAssinaturaSistemaSeguranca();
			HTXcompMsg |= HS_PRESENTE;
		}
		
		
		if (m_bChamadaRestart) { 
			m_bChamadaRestart = false;
			HTXcompMsg |= AC_PRESENTE;
			HTXidentBloco = (byte)0XF3;
			// Caso tenha area de reinicio, o campo tem tamanho 2 + area de reinicio
			if (m_intBufRestart > 0) {
				HTXmsgSize += 2 + m_intBufRestart;
				HACDados = m_byBufRestart;
				iTamTexto += 2 + m_intBufRestart;
			}
		}
		initBlocosDaConex();
		m_byPosChaining = 0;
		
		if(iNumBytes > 0) {
			HTXmsgSize += iNumBytes + 2;
			iTamTexto += iNumBytes + 2;
			
			if(HTXidentBloco == (byte)0XF3){
					if(m_intBufRestart > 0) {
						HTXcompMsg |= TXT_PRESENTE;	
					}
				} else { // Bit do buffer ligado, indicando que informacao foi incluida
					HTXcompMsg |= TXT_PRESENTE;
				}
		}
		int iLl = TAM_HEADER_REDE + iTamTexto;
		if (m_NroSeqTx < Short.MAX_VALUE) {
			m_NroSeqTx++;
		} else {
			m_NroSeqTx = 0;
		}
		HTXcompMsg |= HT_PRESENTE | HA_PRESENTE;
		
		try {
			m_dosSaidaDeDados = new DataOutputStream(m_baos);
			
			// Grava cabecalho de servidor.
			m_dosSaidaDeDados.writeInt(iLl);
			m_dosSaidaDeDados.writeByte(bySolicitacao);
			m_dosSaidaDeDados.writeByte(byProtocolo);
			m_dosSaidaDeDados.writeInt(iRetorno);
			m_dosSaidaDeDados.writeInt(iTamTexto);
			m_dosSaidaDeDados.writeInt(m_iBCONN);
			m_dosSaidaDeDados.writeInt(m_iBCONNid);
			m_dosSaidaDeDados.writeInt(m_NroSeqTx);
			
			// Grava AC de confirmacao.
			m_dosSaidaDeDados.writeByte(m_objIsdinfo.getConfirmacaoTx());
			
			// Fim da tabela de ACs.
			m_dosSaidaDeDados.writeByte(0);

			// Aplicativo remoto (EBCDIC).
			m_dosSaidaDeDados.write(m_abyRemApl_E, 0, m_abyRemApl_E.length);
			
			m_dosSaidaDeDados.writeByte(FORMATO_HTX);
			
			m_dosSaidaDeDados.writeShort(HTXmsgSize);
			
			m_dosSaidaDeDados.writeByte(HTXcompMsg);
			m_dosSaidaDeDados.write(m_abyZeros, 0, 3);
			
			// Enviando codigo postal
			m_dosSaidaDeDados.writeShort(m_objIsdinfo.getCodigoPostal());
			
			m_dosSaidaDeDados.writeInt(m_iBCONN);
			m_dosSaidaDeDados.writeInt(m_iBCONNid);
			
			m_dosSaidaDeDados.writeByte(0);
			
			// Numero de sequencia da transmissao.
			m_dosSaidaDeDados.writeInt(m_NroSeqTx);
			
			m_dosSaidaDeDados.write(m_abyZeros, 0, 4);
			
			// Codigo do proprietario.
			m_dosSaidaDeDados.writeShort(m_objIsdinfo.getCodigoProprietario());

			// Complemento.
			m_dosSaidaDeDados.writeShort(m_objIsdinfo.getComplemento());

			// Identificador do sistema.
			m_dosSaidaDeDados.writeByte(0xF1);
			byte[] abyAux = m_strIdentSist.getBytes("Cp037");
			
			m_dosSaidaDeDados.write(abyAux, 0, abyAux.length);

			// == FIM DO HEADER DE COMUNICACAO == 
			
			// == INICIO DO TUNNELING ==
			m_dosSaidaDeDados.writeByte(0xF1);
			
			// Identificador do bloco.
			m_dosSaidaDeDados.writeByte(HTXidentBloco);
			
			// Numero do bloco, iniciado em 1.
			m_shNroBloco = 1;
			abyAux = "00100".getBytes("Cp037");
			m_dosSaidaDeDados.write(abyAux, 0, abyAux.length);
			m_dosSaidaDeDados.writeByte(TAM_HEADER_APL);
			m_dosSaidaDeDados.writeByte(FORMATO_HAPL);
			
			// Fim do tunneling
			m_dosSaidaDeDados.writeByte(0xF0);
			m_dosSaidaDeDados.writeByte(0xF0);
			
			// Flag de seguranca
			m_dosSaidaDeDados.writeByte(m_SegFlag);

			String strAplicLocal = m_objIsdaplic.getAplicLocal();
			abyAux = strAplicLocal.getBytes("Cp037");
			m_dosSaidaDeDados.write(abyAux, 0, abyAux.length);
			
			int iTamFalta = 8 - strAplicLocal.length();
			m_dosSaidaDeDados.write(m_abyBrancos, 0, iTamFalta);

			m_dosSaidaDeDados.writeByte(0xF2);
			m_dosSaidaDeDados.writeByte(0);
			m_dosSaidaDeDados.writeByte(1);
			m_dosSaidaDeDados.write(m_abyBrancos, 0, 4);

			// Header de seguranca com a assinatura.
			if ((HTXcompMsg & HS_PRESENTE) != 0) {
				m_dosSaidaDeDados.writeByte(TAM_HEADER_SEG);
				m_dosSaidaDeDados.writeByte(FORMATO_HSEG);
				m_dosSaidaDeDados.writeShort(segValAssinatura);
				byte[] segAssinatura = m_objIsdpaconnseg.getAssinatura();
				m_dosSaidaDeDados.write(segAssinatura, 0, TAM_ASSINATURA);
			}
			
			// Area de reinicio.
			if ((HTXcompMsg & AC_PRESENTE) != 0) {
				if (m_intBufRestart > 0) {
					m_dosSaidaDeDados.writeShort(m_intBufRestart + 2);
					m_dosSaidaDeDados.write(HACDados, 0, m_intBufRestart);
				} else if (iNumBytes > 0) {
					// Tamanho de dados do array + 2 bytes que indicam o tamanho.
					m_dosSaidaDeDados.writeShort(iNumBytes + 2);
					m_dosSaidaDeDados.write(bufTx, 0, iNumBytes);
				}
			}
	
			// Buffer de dados, precedido do seu tamanho + 2.
			if ((HTXcompMsg & TXT_PRESENTE) != 0) {
				m_dosSaidaDeDados.writeShort(iNumBytes + 2);
				m_dosSaidaDeDados.write(bufTx, 0, iNumBytes);
			}
			m_dosSaidaDeDados.flush();
			byte[] byDados = m_baos.toByteArray();
			m_objisdtcp.transmitir(byDados);
	
			// Inicialmente recebe o timeout da Rede.
			int iTimeoutAux = m_intTimeoutNet;
	
			// Se o host exige confirmacao, deve esperar pela resposta do host.
			if (m_byConfTx == 1) {
				iTimeoutAux += m_intTimeoutConf;
				bAguardaConfirmacao = true;
			}
			
			if (m_byBufRestart != null) {
				if(m_byBufRestart[0] != 0) { 
					m_byBufRestart[0] = 0;
				}
			}
			
			/*
			 * Le respostas ate receber a resposta de envio de linha (-125), quando nao ha
			 * confirmacao, ou a de envio de bloco (-13).
			 */
			while (iContinua == 1) { 
				byte[] byMsg = m_objisdtcp.receber(iTimeoutAux); 
				ByteArrayInputStream baisLl = new ByteArrayInputStream(byMsg);
			    m_disEntradaDeDados = new DataInputStream(baisLl);
				
				iLl = byMsg.length;
				bySolicitacao = m_disEntradaDeDados.readByte();
				byProtocolo = m_disEntradaDeDados.readByte();
				iRetorno = m_disEntradaDeDados.readInt();
				iTamTexto = m_disEntradaDeDados.readInt();
				if(bySolicitacao == -125) {
					// Caso houver erro, devera ser tratado.
					if (iRetorno != 0) {
						if (iRetorno == 256) { 
							throw (new ISDException(fluxoComunic.trim(),
								"ISDPAConexao.transmitir", 8, 0));
						} else if (iRetorno == 258) {
							throw (new ISDException(fluxoComunic.trim(),
								"ISDPAConexao.transmitir", 39, 0));
						} else {
							throw (new ISDException(fluxoComunic.trim(),
								"ISDPAConexao.transmitir", iRetorno, 0));
						}
					}
	
					// Resposta deve retornar 35 bytes.
					if (iLl != 35) {
						throw (new ISDException(fluxoComunic.trim(),
							"ISDPAConexao.transmitir", 261,
							0));
					}

					m_iBCONN = m_disEntradaDeDados.readInt();
					m_iBCONNid = m_disEntradaDeDados.readInt();
					m_disEntradaDeDados.readInt();
					m_disEntradaDeDados.readByte();
					m_intTimeoutHost = m_disEntradaDeDados.readInt();
					m_intTimeoutConf = m_disEntradaDeDados.readInt();
					m_intTimeoutNet = m_disEntradaDeDados.readInt();
	
					// Atualiza o timeout com o novo valor recebido.
					iTimeoutAux = m_intTimeoutConf + m_intTimeoutNet;
	
					// Caso nao aguarde confirmacao de host, sai do loop.
					if (m_objIsdinfo.getConfirmacaoTx() == 0) {
						iContinua = 0;
					}					
				} else if (bySolicitacao == -13) {
						
						if (iRetorno != 0) {
							if (iRetorno == 256) { 
								throw (new ISDException(fluxoComunic.trim(),
									"ISDPAConexao.transmitir", 8, 0));
							} else if (iRetorno == 258) {
								throw (new ISDException(fluxoComunic.trim(),
									"ISDPAConexao.transmitir", 39, 0));
							} else {
								throw (new ISDException(fluxoComunic.trim(),
									"ISDPAConexao.transmitir", iRetorno, 0));
							}
						}
	
						// Resposta deve retornar 22 bytes.
						if (iLl != 22) {
							throw (new ISDException("",
								"ISDPAConexao.transmitir", 261,
								0));
						}

						m_iBCONN = m_disEntradaDeDados.readInt();
						m_iBCONNid = m_disEntradaDeDados.readInt();
						m_disEntradaDeDados.readInt();
	
						// Confirmacao recebida, sai do loop.
						bAguardaConfirmacao = false;
						iContinua = 0;
											
				} else {  // Outra resposta: o conteudo eh descartado.
					int iTamDescarte = Math.max(0, Math.min(iTamTexto, m_disEntradaDeDados.available()));
					byte[] dadosInvalidos = new byte[iTamDescarte];
					m_disEntradaDeDados.read(dadosInvalidos, 0, iTamDescarte);
				}
			}
		} catch (UnsupportedEncodingException erro) {
			throw(new ISDException(erro.getMessage(), "ISDPAConexao.transmitir", 261, 0));
		} catch (Exception erro) { 
			
			try {
				m_dosSaidaDeDados.close();
				m_disEntradaDeDados.close();
				m_bConectado = false;
			} catch (Exception e) {}
			m_objisdtcp.desconectar();
			if (erro instanceof InterruptedIOException) {
				int codErro = 18;
					if (bAguardaConfirmacao) {
						codErro = 22;
					}
				throw (new ISDException(fluxoComunic.trim(), "ISDPAConexao.transmitir", codErro, 0));
			}
			if (erro instanceof ISDException) {
				ISDException e = (ISDException) erro;
				int iCodErro = e.getCodigoErro();
				if(iCodErro == 256) {
					iCodErro = 18;
				}
				throw(new ISDException(erro.getMessage() + fluxoComunic, "ISDPAConexao.transmitir" + " - " + e.getFuncaoErro(),iCodErro, 0)); 
			}
			throw(new ISDException(erro.getMessage() + fluxoComunic.trim(), "ISDPAConexao.transmitir", 261, 0)); 
		} finally {
	   		try {
	    			m_baos.close();
	    			m_bais.close();
	    		} catch (Exception e) {} // Nao eh possivel fechar.
		}
    }

    // Documentada em IISDPAConexao.java
    public int consultarDadosDisponiveis()
	    throws ISDException {

        try {
       Thread.sleep(2000);
        	
           int resp = m_objisdtcp.verificarDadosDisponiveis();
        	if (resp <= 0) {
        		return 0;
        	}

        } catch (IOException erro) { 
        
            throw(new ISDException(erro.getMessage()+fluxoComunic,
					"ISDPAConexao.consultarDadosDisponiveis",
					261,
					0));
        } catch (InterruptedException err) {
            throw(new ISDException(err.getMessage()+fluxoComunic,
					"ISDPAConexao.consultarDadosDisponiveis",
					36,
					0));
        }
        return 1;
	}

    // Documentada em IISDPAConexao.java
    public byte[] obterAreaReinicio()
        throws ISDException {
        
        byte[] bufReinicio = null;
                		
		try {
			if (m_byBufRestart == null) {
				throw (new ISDException("", "ISDPAConexao.obterAreaReinicio", 28, 0));
			}
			bufReinicio = new byte[m_intBufRestart];
			if (m_intBufRestart > 0) {
				System.arraycopy(m_byBufRestart, 0, bufReinicio, 0, m_intBufRestart);
			}
		} catch (NumberFormatException erro) {
			throw (new ISDException(erro.getMessage(), "ISDPAConexao.obterAreaReinicio", 36, 0));
		}
		return (bufReinicio);
    }

    // Documentada em IISDPAConexao.java
    public ISDPAStatusRecepcao receber()
        throws ISDException {
        
        m_VerResposta = 0;
        return (Recebe());
    }
    
    
    /**
     * Recebe o buffer de dados que vem do host via ISDTCP.
     * 
     * @see {@link #receber()}, para o throws.
     * @return valor de {@link #receber()}.
     */
    private ISDPAStatusRecepcao Recebe()
	        throws ISDException {
	        
		ISDPAStatusRecepcao objrecebestatus = new ISDPAStatusRecepcao();
		BlocoRx bcrx = new BlocoRx();
	
        
		int iRetorno = 0;
		int iCodRet = 0;
	
		byte[] byRemApl = new byte[9];
	
		// Receber campo do tamanho do bloco.
		byte[] byTamBloco = new byte[2];
	
		// Valores recebidos mas nao usados.
		byte[] byCodPostal = new byte[5];
		byte[] byCodPropr = new byte[6];
		byte[] byNomeApl = new byte[8];
		byte[] byCodRetApl = new byte[2];
		byte[] byTamSeg = new byte[1];
		byte[] NroBloco = new byte[3];
	
		// Buffer de dados do bloco.
		byte[] buffer = null;
	
		byte HTXcompMsg = 0x00;
	
		byte[] bufRx = null;
	
		byte[] segAssinatura = new byte[TAM_ASSINATURA];
	
		bcrx.setIndChaining((byte) 0XF1);
		
		// Verifica se servidor esta conectado.
		if (!m_bConectado) {
			throw (new ISDException("", "ISDPAConexao.Recebe",
					14, 0));
		}

		int iTamRecebido = 0;
		byte bySolicitacao = 4;
		byte byProtocolo = m_objIsdaplic.getServico();

		// Retorno inicial.
		iRetorno = 0;

		int iLl = 1;
		
		boolean enviaRequisicaoRecebe = true;
		
		try {
			/*
			 * Envia requisicoes para a ISDTCP ate que esta envie todos os dados para
			 * montagem do buffer.
			 */
			while (bcrx.getIndChaining() == (byte) 0XF1 && (iCodRet == 0 || iCodRet == 16)) {
				if (m_NroBuffers > 0) { 
					iCodRet = retBlocoDaConex(bcrx);
					objrecebestatus.setCodRetornoAplicacao(bcrx.getCodRetApl());
				
					bufRx = bcrx.getBuffer();
				} else if (m_byBufRestart != null) {
					if(m_byBufRestart[0] != 0) { 
						m_bChamadaRestart = true;
						this.transmitir(new byte[0]);
						enviaRequisicaoRecebe = false;
					}
				}
				
				while (bySolicitacao != -12 && iCodRet == 0) { 
					
					if (enviaRequisicaoRecebe){
						transmitirRequisicaoIsdRecebe();
					}
					// recebe do TCP
					byte[] byMsg = m_objisdtcp
							.receber(m_intTimeoutNet + m_intTimeoutHost);
				    enviaRequisicaoRecebe = true;
					ByteArrayInputStream baisLl = new ByteArrayInputStream(byMsg);
				    m_disEntradaDeDados = new DataInputStream(baisLl);
					iLl = byMsg.length;
					bySolicitacao = m_disEntradaDeDados.readByte();
					byProtocolo = m_disEntradaDeDados.readByte();
					iRetorno = m_disEntradaDeDados.readInt();
					m_disEntradaDeDados.readInt(); // iTamTexto
		
					if (bySolicitacao == -12) {
		
						if (iRetorno != 0) {
							if (iRetorno == 256) {
								throw (new ISDException(fluxoComunic.trim(),
										"ISDPAConexao.Recebe",
										8,
										0));
							} else if (iRetorno == 258) {
								throw (new ISDException(fluxoComunic.trim(),
										"ISDPAConexao.Recebe",
										39,
										0));
							} else {
								throw (new ISDException(fluxoComunic.trim(),
										"ISDPAConexao.Recebe"
												+ iRetorno
												, 255,
										0));
							}
						}
		
						m_iBCONN = m_disEntradaDeDados.readInt();
						m_iBCONNid = m_disEntradaDeDados.readInt();
		
						// Compara o numero de sequencia enviado com o recebido.
						int iSequencia = m_disEntradaDeDados.readInt();
		
						if (iSequencia != m_NroSeqTx) {
							// Descarta a resposta se nao tiver
							// o mesmo numero de sequencia da transmissao.
							int bytesRestantes = iLl - 22;
							byte[] descarte = new byte[bytesRestantes];
							m_disEntradaDeDados.read(descarte, 0, bytesRestantes);
							bySolicitacao = -127;
							iTamRecebido = 0;
							continue;
						}
		
						m_disEntradaDeDados.read(byRemApl, 0, 9);
						m_disEntradaDeDados.readByte();
		
						// Tamanho formato HTX.
						byTamBloco[0] = m_disEntradaDeDados.readByte();
						byTamBloco[1] = m_disEntradaDeDados.readByte();
		
						// Flags dos headers presentes.
						HTXcompMsg = m_disEntradaDeDados.readByte();
		
						m_disEntradaDeDados.read(byCodPostal, 0, 5); // Codigo postal.
						m_disEntradaDeDados.readInt(); // BCONN.
						m_disEntradaDeDados.readInt(); // BCONN id.
						m_disEntradaDeDados.readByte(); // reservado
						m_disEntradaDeDados.readInt(); // Tx nro sequencia.
						m_disEntradaDeDados.read(byCodPropr, 0, 6);
						m_disEntradaDeDados.readShort();
						m_disEntradaDeDados.readByte();
						m_disEntradaDeDados.readByte();
						m_disEntradaDeDados.readByte();
						
						bcrx.setIdentBloco(m_disEntradaDeDados.readByte());
		
						// Numero do bloco, em EBCDIC.
						m_disEntradaDeDados.read(NroBloco, 0, 3);
						String strNoBloco = new String(NroBloco, 0, 3, "Cp037");
						bcrx.setNoBloco(Short.parseShort(strNoBloco));
					   
						byte [] tipo_compressao= new byte[2];
						m_disEntradaDeDados.read(tipo_compressao,0,2);

						// bloco com header da aplicacao
						if ((HTXcompMsg & HA_PRESENTE) != 0) {
							m_disEntradaDeDados.readByte();
							m_disEntradaDeDados.readByte();
							byCodRetApl[0] = m_disEntradaDeDados.readByte();
							byCodRetApl[1] = m_disEntradaDeDados.readByte();
							String strCodRetApl = new String(byCodRetApl, 0, 2, "Cp037");
							objrecebestatus.setCodRetornoAplicacao(Short.parseShort(strCodRetApl));

							// Campo do nome do aplicativo.
							m_disEntradaDeDados.readByte(); 
							m_disEntradaDeDados.read(byNomeApl, 0, 8);
														
							// Indicador de chaining.
							bcrx.setIndChaining(m_disEntradaDeDados.readByte());
		
							m_byIndChaining = bcrx.getIndChaining();
							
							m_disEntradaDeDados.readByte();
							m_disEntradaDeDados.readByte();

							// le reservado
							byte[] reserva  = new byte[4];
							m_disEntradaDeDados.read(reserva,0,4);							
						}
		
						if ((HTXcompMsg & HS_PRESENTE) != 0) {
							// formato HSEG
							byTamSeg[0] = m_disEntradaDeDados.readByte();
							if (byTamSeg[0] != TAM_HEADER_SEG) {
								throw (new ISDException(
										"Header de seguranca invalido",
										"ISDPAConexao.Recebe",
										258,
										0));
							}
							iTamRecebido = byTamSeg[0] - 4;
		
							m_disEntradaDeDados.readByte();
							m_disEntradaDeDados.readByte();
			
							int validade = m_disEntradaDeDados.readByte();
			
							// Copia assinatura do seguranca para um array de bytes.
							m_disEntradaDeDados.read(segAssinatura, 0, TAM_ASSINATURA);
							// caso seja passado o contexto de seguranca, atualiza-o.
							if(m_objIsdpaconnseg != null) {
								m_objIsdpaconnseg.setValidade(validade);
								m_objIsdpaconnseg.setDataHoraAssinatura();
								m_objIsdpaconnseg.setAssinatura(segAssinatura);							
							}
						}
		
						if ((HTXcompMsg & AC_PRESENTE) != 0) { 
							
							// Indica o tamanho da area de reinicio +2.
							int iTamReinicio = m_disEntradaDeDados.readShort() - 2;
							if (iTamReinicio < 0) {
								throw (new ISDException(fluxoComunic.trim(),
										"ISDPAConexao.Recebe",
										261,
										0));
							}
							m_intBufRestart = iTamReinicio;
							m_byBufRestart = new byte[m_intBufRestart];
							m_disEntradaDeDados.read(m_byBufRestart, 0, m_intBufRestart);
						}
		
						// Testa se o bloco chegou com dados.
						if ((HTXcompMsg & TXT_PRESENTE) != 0) {
		
							iTamRecebido = m_disEntradaDeDados.readShort();
							iTamRecebido -= 2; 
							bcrx.setTamBuffer((short) iTamRecebido);
							// Cria array de bytes para guardar o conteudo do bloco.
							buffer = new byte[iTamRecebido];
							m_disEntradaDeDados.read(buffer, 0, bcrx.getTamBuffer());
						} else {
							bcrx.setTamBuffer((short) 0);
						}
		
						// Bloco fora de ordem: guarda na lista e pede o proximo.
						if (bcrx.getNoBloco() != m_shNroBloco) {
							insBlocoDaConex(buffer, bcrx);
							bySolicitacao = -127;
							continue;
						}
		
						if (m_VerResposta == 1) {
							insBlocoDaConex(buffer, bcrx);
							m_VerResposta = 2;
							break;
						}
		
						int iTamBufTexto = bcrx.getTamBuffer();
						bufRx = new byte[iTamBufTexto];
						if (iTamBufTexto > 0) {
							System.arraycopy(buffer, 0, bufRx, 0, iTamBufTexto);
						}
		
						m_shNroBloco++;
						break;
					}
				}
			}
		
			if (m_VerResposta == 0 && iRetorno == 0 || iRetorno == 0x0F) {

				switch (bcrx.getIdentBloco()) {
				case (byte) 0XF1:
					objrecebestatus.setStatusRecepcao(15);
					break;
				case (byte) 0XF2:
					objrecebestatus.setStatusRecepcao(0);
					break;
				case (byte) 0XF3:
					objrecebestatus.setStatusRecepcao(16);
					break;
				case (byte) 0xF5:
					objrecebestatus.setStatusRecepcao(15);
					break;
				case (byte) 0xF6:
					objrecebestatus.setStatusRecepcao(15);
					break;
				default:
					break;
				}
			}
		
		} catch (Exception erro) { 
			// Trata excecoes geradas por dados incompletos ou erros de conexao.

			if (erro instanceof InterruptedIOException) {
				throw (new ISDException(fluxoComunic.trim(),
						"ISDPAConexao.Recebe",
						17,
						0));
			}
			try {
				m_dosSaidaDeDados.close();
				m_disEntradaDeDados.close();
				m_bConectado = false;
			} catch (Exception e) {
			}

			m_objisdtcp.desconectar();

			if (erro instanceof ISDException) {
				ISDException e = (ISDException) erro;
				int iCodErro = e.getCodigoErro();
				if (iCodErro == 256) {
					iCodErro = 258;
				}
				throw (new ISDException(erro.getMessage() + fluxoComunic.trim(),
						"ISDPAConexao.Recebe" + " - " + e.getFuncaoErro(), iCodErro,
						0));
			}
			throw (new ISDException(erro.getMessage(), "ISDPAConexao.Recebe",
					261,
					0));
		} finally {
	   		try {
	    			m_baos.close();
	    			m_bais.close();
	    		} catch (Exception e) {} // Nao eh possivel fechar.
		}
        
		objrecebestatus.setBufferRx(bufRx);
	
		return (objrecebestatus);
    } // Fim de Recebe

    // Documentada em IISDPAConexao.java
    public void transmitirAreaReinicio(byte[] bufTx,  byte[] bufReinicio)
        throws ISDException {
        
        byte[] bufTransmissao;
        int iNumBytes;

		if (bufTx == null) {
			// Sem dados, transmite um buffer vazio
			bufTransmissao = new byte[0];
			iNumBytes = 0;
		} else {
			bufTransmissao = bufTx;
			iNumBytes = bufTx.length;
		}
		
		if (bufReinicio != null) {
			if (m_byBufRestart == null || m_intBufRestart < bufReinicio.length) {
				m_byBufRestart = new byte[bufReinicio.length];

			}
			m_intBufRestart = bufReinicio.length;
			
			if (m_intBufRestart > 0) {
				System.arraycopy(bufReinicio, 0, m_byBufRestart, 0, m_intBufRestart);
			}
		} else {
			m_intBufRestart = 0;
			m_byBufRestart = null;
		}
		
		if(iNumBytes == 0 && m_intBufRestart == 0) {
			throw (new ISDException(" ", "ISDPAConexao.transmitirAreaReinicio", 28, 0));
		}
		m_bChamadaRestart = true;
        transmitir(bufTransmissao);
    }

	// Documentada em IISDPAConexao.java
	public void desconectarTransacao()
		throws ISDException {

		m_baos = new ByteArrayOutputStream(8 + TAM_HEADER_REDE + 4);
		// Gera dados para transmitir e envia requisicao para servidor atraves da ISDTCP.
		byte bySolicitacao = 5; 
		byte byProtocolo = m_objIsdaplic.getServico();
		int iRetorno = 0;
		int iTamTexto = 8;
		int iLl = TAM_HEADER_REDE + iTamTexto;

		// Se a conexao ja tiver sido finalizada nao deve continuar.
		if (!m_bConectado) {
			return;
		}
		try {
			// Neste caso nao ha resposta do servidor.
			m_dosSaidaDeDados = new DataOutputStream(m_baos);
			m_dosSaidaDeDados.writeInt(iLl);
			m_dosSaidaDeDados.writeByte(bySolicitacao);
			m_dosSaidaDeDados.writeByte(byProtocolo);
			m_dosSaidaDeDados.writeInt(iRetorno);
			m_dosSaidaDeDados.writeInt(iTamTexto);
			// BCONN e BCONN id.
			m_dosSaidaDeDados.writeInt(m_iBCONN);
			m_dosSaidaDeDados.writeInt(m_iBCONNid);

			// Manda dados para o servidor atraves da conexao.
			m_dosSaidaDeDados.flush();
			byte[] byDados = m_baos.toByteArray();
			m_objisdtcp.transmitir(byDados);
			
		} catch (IOException e) {
			return;
		} finally {
			try {
				m_baos.close();
			} catch (IOException e) {} // Nao eh possivel fechar.
			try {
				m_dosSaidaDeDados.close();
			} catch (IOException e) {} // Nao eh possivel fechar.
			try {
				m_disEntradaDeDados.close();
			} catch (IOException e) {} // Nao eh possivel fechar.
			
			m_objisdtcp.desconectar();
			m_bConectado = false;
		}
	}
    
    /**
     * Esvazia a lista interna de blocos.
     */
    void initBlocosDaConex() {
        m_ListaBlocos.removeAllElements();
        m_NroBuffers = 0;
    }
    
    /**
     * Insere um elemento "ordenadamente" na lista de blocos.
     * 
     * @param objBlocoRx: bloco.
     * @throws ISDException
     * 36: caso houver alguma NoSuchElementException ou ArrayIndexOutOfBoundsException.
     */
    void insElemento(BlocoRx objBlocoRx)
            throws ISDException {
        int i = 0;
        try {
            
            if (m_ListaBlocos.isEmpty()) {
                m_ListaBlocos.addElement(objBlocoRx);
                return;
            }
            
            BlocoRx objBlocoLista = (BlocoRx)(m_ListaBlocos.lastElement());
            if (objBlocoRx.getNoBloco() > objBlocoLista.getNoBloco()) {
                m_ListaBlocos.addElement(objBlocoRx);
                return;
            }
            
            int ipos = 0;
            
            int iNumElem = m_ListaBlocos.size();
            while (i < iNumElem) {
                objBlocoLista = (BlocoRx)(m_ListaBlocos.elementAt(i));
                if (objBlocoLista == null) {
                    continue;
                }
                ipos = objBlocoLista.getNoBloco();
                if (ipos > objBlocoRx.getNoBloco()) {
                    m_ListaBlocos.insertElementAt(objBlocoRx, i);
                    break;
                }
                i++;
            }
        } catch (NoSuchElementException erro1) {
            throw (new ISDException(erro1.getMessage(), "ISDPAConexao.insElemento", 36, 0));
        } catch (ArrayIndexOutOfBoundsException erro2) {
            throw (new ISDException(erro2.getMessage(), "ISDPAConexao.insElemento", 36, 0));
        }
    }
    
    
    /**
     * Retira, caso houver, um bloco da lista interna de blocos.
     * 
     * @param objBlocoRx: bloco (devera ser instanciado fora do metodo).
     * @return int: 0 se nenhum bloco foi retirado, 15 caso contrario.
     * @throws ISDException 
     * 36: erro interno.
     */
    int retBlocoDaConex(BlocoRx objBlocoRx)
            throws ISDException {
        
        BlocoRx objBlocoLista = null;
	    int icod_ret = 0X0F;
	    
		try {
			if (m_ListaBlocos.isEmpty()) {
				icod_ret = 0;
			} else {
				objBlocoLista = (BlocoRx) m_ListaBlocos.elementAt(0);
				
				if (m_shNroBloco != objBlocoLista.getNoBloco()) {
					icod_ret = 0;
				} else {
					if (m_VerResposta == 1) {
						m_VerResposta = 2;
					} else {
					    objBlocoRx.setIdentBloco(objBlocoLista.getIdentBloco());
					    objBlocoRx.setIndChaining(objBlocoLista.getIndChaining());
						objBlocoRx.setCodRetApl(objBlocoLista.getCodRetApl());
						objBlocoRx.setNoBloco(objBlocoLista.getNoBloco());
						objBlocoRx.setTamBuffer(objBlocoLista.getTamBuffer());
						
						int iTamBufRx = objBlocoRx.getTamBuffer();
						objBlocoRx.setBuffer(new byte[iTamBufRx]);

						if (iTamBufRx > 0) {
							System.arraycopy(objBlocoLista.getBuffer(), 0, objBlocoRx.getBuffer(), 0, iTamBufRx);
						} else {
							objBlocoRx.setBuffer(null);
						}
						// remove o bloco retirado da lista
						m_ListaBlocos.removeElementAt(0);
						m_shNroBloco++;
						m_NroBuffers--;
					}
				}
			}

			return (icod_ret);
		} catch (ArrayIndexOutOfBoundsException erro1) {
			throw (new ISDException(erro1.getMessage(), "ISDPAConexao.retBlocoDaConex", 36, 0));
		} catch (IndexOutOfBoundsException erro2) {
			throw (new ISDException(erro2.getMessage(), "ISDPAConexao.retBlocoDaConex", 36, 0));
		} catch (NullPointerException erro3) {
			throw (new ISDException(erro3.getMessage(), "ISDPAConexao.retBlocoDaConex", 36, 0));
		} catch (Exception erro4) {
			throw (new ISDException(erro4.getMessage(), "ISDPAConexao.retBlocoDaConex", 36, 0));
		}
    }
    
    /**
     * Insere, caso houver, um bloco na lista interna de blocos.
     * 
     * @param byBufferRx: conteudo (dados do bloco).
     * @param objBlocoRx: bloco (devera ser instanciado fora do metodo).
     * @throws ISDException
     * 40: erro de limite de indice.
     * 36: erro interno.
     */
    void insBlocoDaConex(byte[] byBufferRx, BlocoRx objBlocoRx)
            throws ISDException {

        BlocoRx objBlocoLista = new BlocoRx();
        
		if (byBufferRx == null) {
			return;
		}
		
	    objBlocoLista.setCodRetApl(objBlocoRx.getCodRetApl());
		objBlocoLista.setNoBloco(objBlocoRx.getNoBloco());
		objBlocoLista.setTamBuffer(objBlocoRx.getTamBuffer());
		objBlocoLista.setIdentBloco(objBlocoRx.getIdentBloco()); 
		objBlocoLista.setIndChaining(objBlocoRx.getIndChaining());
		objBlocoLista.setBuffer(null);
		
		try {
			int iTamBloco = objBlocoLista.getTamBuffer();
			if (iTamBloco > 0) {
				objBlocoLista.setBuffer(new byte[iTamBloco]);
				// Copia o buffer recebido para o bloco guardado na lista.
				System.arraycopy(byBufferRx, 0, objBlocoLista.getBuffer(), 0, iTamBloco);
			}
			insElemento(objBlocoLista);
			m_NroBuffers++;
		} catch (IndexOutOfBoundsException erro1) {
			throw (new ISDException(erro1.getMessage(), "ISDPAConexao.insBlocoDaConex", 40, 0));
		} catch (Exception erro2) {
			throw (new ISDException(erro2.getMessage(), "ISDPAConexao.insBlocoDaConex", 36, 0));
		}
    }
  
	/**
	 * Envia ao servidor a requisicao de recebimento.
	 */
	private void transmitirRequisicaoIsdRecebe() throws Exception {
		
		byte bySolicitacao = 4;
		byte byProtocolo = m_objIsdaplic.getServico();
		int iLl = TAM_HEADER_REDE;
		int iRetorno = 0;
		int iTamTexto = 0;

		m_baos = new ByteArrayOutputStream(iLl);
		m_dosSaidaDeDados = new DataOutputStream(m_baos);

		m_dosSaidaDeDados.writeInt(iLl);
		m_dosSaidaDeDados.writeByte(bySolicitacao);
		m_dosSaidaDeDados.writeByte(byProtocolo);
		m_dosSaidaDeDados.writeInt(iRetorno);
		m_dosSaidaDeDados.writeInt(iTamTexto);

		// Manda dados para o servidor atraves da conexao.
		m_dosSaidaDeDados.flush();
		byte[] byDados = m_baos.toByteArray();
		m_objisdtcp.transmitir(byDados);
	}    
        
    /**
     * isdtcp.
     */
    private ISDTCP m_objisdtcp;
    
    /**
     * Informacoes sobre o servidor.
     */
    private ISDInfoServidor m_objIsdinfo = new ISDInfoServidor();
    
    /**
     * Bulks do servidor ISD.
     */
    private int m_iBULS;
    
    /**
     * Dados sobre conexao com o servidor.
     */
    private int m_iBCONN;
    
    /**
     * Dados sobre conexao com o servidor.
     */
    private int m_iBCONNid;

    /**
     * Dados do aplicativo.
     */
    private ISDAplic m_objIsdaplic = new ISDAplic();
    
    /**
     * Numero de sequencia da transmissao.
     */

    private int m_NroSeqTx = 0;
    
    /**
     * Numero do proximo bloco esperado.
     */
    private int m_shNroBloco;
    
    private int m_NroBuffers;
    
    private byte m_byIndChaining;
    private byte m_byPosChaining;
    
    /**
     * Objeto para reservar espaco de memoria para um stream de dados de saida.
     */
    private ByteArrayOutputStream m_baos;
  
    private ByteArrayInputStream m_bais;
    
    /**
     * Objeto para tratar o buffer de saida.
     */
    private DataOutputStream m_dosSaidaDeDados;

    /**
     * Objeto para tratamento de dados de entrada.
     */
    private DataInputStream m_disEntradaDeDados;

    /**
     * Indica conectividade da conexao.
     */
    private boolean m_bConectado = false; //Desconectado

    /**
     * Aplicativo remoto.
     */
    private String m_strRemApl; 
    /**
     * Aplicativo remoto em EBCDIC.
     */
    private byte[] m_abyRemApl_E; 

    /**
     * CodJuncao da aplicacao.
     */
    private int m_intCodJuncao;

    /**
     * Variavel auxiliar que trata o retorno de resposta.
     */
    private int m_VerResposta = 0;

    /**
     * Variavel para o bloco de reinicio (buffer de reinicio).
     */
    private byte[] m_byBufRestart;
    private int m_intBufRestart;
    private boolean m_bChamadaRestart = false;

    private int m_intTimeoutDef;
    private int m_intTimeoutNet;
    private int m_intTimeoutHost;
    private int m_intTimeoutConf;
	/*
	 * Lista para armazenar os blocos recebidos fora de ordem, ordenada
	 * pelo numero do bloco. Armazena objetos do tipo BlocoRx.
	 */
    private Vector m_ListaBlocos = new Vector(1);

    /**
     * Indica o tipo de confirmacao.
     */
    private byte m_byConfTx;
    
    private byte[] m_abyZeros;
    
    /**
     * Brancos EBCDIC, inicializados uma vez e usados por todos os metodos.
     */
    private byte[] m_abyBrancos;
    
    /**
     * Para seguranca
     */
    private ISDPAConexaoSistemaSeguranca m_objIsdpaconnseg;

    /**
     * Define o uso de seguranca:
     * 1 - uso ; 0 - sem uso.
     */ 
    private int m_SegFlag;
    
    /**
     * Indica se a conexao foi criada com contexto de seguranca.
     */ 
    private int m_conseg;
    
    private String m_strIdentSist;
    
    private ISDApi objIsdapi;
    private String fluxoComunic = "";

    
    /**
     * Flags dos headers presentes.
     */
    static final byte HT_PRESENTE = (byte)0x80; // 10000000
    static final byte HA_PRESENTE = (byte)0x40; // 01000000
    static final byte HS_PRESENTE = (byte)0x20; // 00100000
    static final byte AC_PRESENTE = (byte)0x10; // 00010000
    static final byte TXT_PRESENTE= (byte)0x08; // 00001000

    /*
     * Define os tamanhos dos cabecalhos.
     */
    static final int TAM_HEADER_REDE = 10;
    
    /**
     * Tamanho do hac de controle.
     */
    static final int TAM_HEADER_CTRL = 14;
    
    /**
     * Tamanho do header do recurso.
     */
    static final int TAM_HEADER_TX = 48;

    /**
     * Tamanho do header da aplicacao.
     */
    static final int TAM_HEADER_APL = 20;

    /**
     * Header de seguranca (hseg).
     */
    static final int TAM_HEADER_SEG = 34;

    /**
     * Tamanho da assinatura do seguranca.
     */
    static final int TAM_ASSINATURA = 30;

    /**
     * Formatos.
     */
    static final int FORMATO_HTX = 2;
    static final int FORMATO_HAPL= 3;
    static final int FORMATO_HSEG = 1;
    
} // ISDPAConexao
