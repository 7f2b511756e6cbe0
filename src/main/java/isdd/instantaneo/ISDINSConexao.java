package isdd.instantaneo;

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
import java.net.InetAddress;
import java.util.Arrays;

/**
 Classe responsável pelo gerenciamento de uma conexão completa com o servidor ISD.
 É entregue ao usuário por meio da interface IISDINSConexao.
 */
public class ISDINSConexao implements IISDINSConexao {
    static final byte ZERAR = (byte) 0;
    /**
     * TAMHEADER counts only the bytes after the 4-byte lL field: request code 1 + protocol 1 +
     * coderr 4 + lLdados 4 = 10. So lL is TAMHEADER plus the payload size, and a whole message is
     * 4 bytes longer than lL.
     */
    static final byte TAMHEADER = (byte) 10;
    static final char FUNCAONORMAL = 'N';
    /**
     * 240 does not fit a signed byte. The cast stores -16, which writeByte sends as 0xF0.
     */
    static final byte HPDLURESPOS = (byte) 240;
    /*************************************************
     Códigos de solicitação (S_), resposta (R_) e confirmação (C_)
     das mensagens trocadas com o servidor ISD.
     *************************************************
     */
    static final byte S_CONECTA = (byte) 0x01;
    /**
     * Each response code is its request code with the high bit set (0x01 -> 0x81). The 0xF_ codes
     * are the confirmations that answer a receive or follow a transmit.
     */
    static final byte R_CONECTA = (byte) 0x81;
    static final byte S_INFO = (byte) 0x02;
    static final byte R_INFO = (byte) 0x82;
    static final byte S_TRANSMITE = (byte) 0x03;
    static final byte R_TRANSMITE = (byte) 0x83;
    static final byte C_TRANSMITE = (byte) 0xF3;
    static final byte S_RECEBE = (byte) 0x04;
    static final byte C_RECEBE = (byte) 0xF4;
    static final byte S_DESCONECTA = (byte) 0x05;

    /**
     * One instance holds one TCP connection. Every request method replaces the shared stream
     * fields m_baos, m_dosSaidaDados and m_disEntradaDeDados, so calls on one instance must not
     * overlap.
     */
    private String m_strTransacaoRoteadora;
    private String m_strPerifericoCICS;
    private int m_iCodJuncao;
    private int m_iTimeoutConf;
    private int m_iTimeoutNet;
    private int m_iTimeoutHost;
    private ISDAplic m_objIsdaplic = new ISDAplic();
    private ISDInfoServidor m_objIsdinfo = new ISDInfoServidor();
    private int m_iBULS;
    /**
     * BCONN and BCONNid first come from the connect answer and are replaced by every later answer.
     * Each transmit and disconnect sends the latest pair.
     */
    private int m_iBCONN;
    private int m_iBCONNid;
    private byte m_byConfTx;
    private String m_strRemApl;

    private String m_strHeaderCICS;

    private char m_cIdPeriferico;

    /**Bytes EBCDIC - caracteres*/
    private byte[] m_abyRemApl_E;
    private byte[] m_abyHeaderCICS_E;
    private byte m_byIdPeriferico_E;
    private byte[] m_abyTransacaoRoteadora_E;
    private byte[] m_abyPerifericoCICS_E;

    private ByteArrayOutputStream m_baos;
    private ByteArrayInputStream m_bais;
    private DataInputStream m_disEntradaDeDados;
    private DataOutputStream m_dosSaidaDados;

    private ISDTCP m_objisdtcp;
    private boolean m_bConectado = false;
    private int m_NroSeqTx = 0;

    private byte[] m_abyZeros;
    private byte[] m_abyBrancos;
    private String fluxoComunic = "";

    /**
     Construtor da classe que atribui os atributos aplicData e aplicInfo de objetos de entrada.
     Em caso de erro, lança uma exceção.
     *********************************************************
     */
    protected ISDINSConexao(String strRemApl, String strLocalizacao, ISDAplic aplicData, ISDInfoServidor aplicInfo) throws ISDException {
        // The steps run in this order: read the local configuration, encode the names, open TCP,
        // query the server info, then send the connect request and read its answer. Any failure
        // throws an ISDException.
        // 50 zero bytes cover the widest padding written, a 32-byte field.
        m_abyZeros = new byte[50];
        Arrays.fill(m_abyZeros, ZERAR);

        // 0x40 is the space in Cp037. Only the first 6 bytes are used, for the reserved field of
        // the router message.
        final byte branco = 0x40;
        m_abyBrancos = new byte[20];
        Arrays.fill(m_abyBrancos, branco);

        //Configurações::::::::::::::::::::::::::::::::::::::::::::::::::::::
        // o auxiliar ISDApi lê o arquivo de configurações locais
        ISDApi objIsdapi = new ISDApi();
        objIsdapi.leArqConfiguracao();

        // este auxiliar trata o número IP... como objeto
        ISDIPAddress objIP = new ISDIPAddress(aplicData.getIP_ISDServ());

        m_objIsdaplic = aplicData;
        m_objIsdinfo = aplicInfo;
        m_strRemApl = strRemApl;

        m_baos = new ByteArrayOutputStream(142);
        m_iCodJuncao = objIsdapi.getDepartmentCode();

        m_iTimeoutNet = objIsdapi.getTimeoutNetDefault();

        //Roteadores e Periféricos::::::::::::::::::::::::::::::::::::::::::::::
        m_strTransacaoRoteadora = objIsdapi.getRoteadorCICS();
        m_strPerifericoCICS = objIsdapi.getPerifericoCICS();
        m_strHeaderCICS = objIsdapi.getIdHeaderCICS();
        //--------------------------------------------------------------------------
        m_bConectado = true; //Deve ser true, inicialmente!

        // ---converte tudo EBCDIC ---------------------------------------------
        try {
            // The names are encoded to EBCDIC (Cp037) once here because the transmit messages send
            // these bytes. The connect message instead sends its text as the low byte of each
            // char. A conversion failure gives 36.
            m_abyRemApl_E = m_strRemApl.getBytes("Cp037");
            m_abyTransacaoRoteadora_E = m_strTransacaoRoteadora.getBytes("Cp037");
            m_abyPerifericoCICS_E = m_strPerifericoCICS.getBytes("Cp037");
            m_abyHeaderCICS_E = m_strHeaderCICS.getBytes("Cp037");

            String strAux = objIsdapi.getIdPerifericoCICS();
            m_cIdPeriferico = strAux.charAt(0);
            byte abyAux[] = strAux.getBytes("Cp037");
            m_byIdPeriferico_E = abyAux[0];
        } catch (IOException erro) {
            try {
                m_baos.close();
            } catch (Exception e) {
                //ignora
            }
            throw new ISDException(erro.getMessage(), "ISDINSConexao.ISDINSConexao", 36, 0);
        }
        //FimConfigurações::::::::::::::::::::::::::::::::::::::::::::::::::::

        //Variáveis da mensagem de estabelecimento de uma conexão
        byte bySolicitacao = S_CONECTA;
        byte byProtocolo = m_objIsdaplic.getServico();
        int iRetorno = 0;
        int iTamTexto = 128;
        // The connect payload is 128 bytes: 4 BULS + 8 application + 32 program + 4 codprop + 4 +
        // 4 references + 20 user + 32 terminal + 1 + 1 + 8 remote application + 8 location + 1 +
        // 1. That gives lL = 10 + 128 = 138. With the 4-byte lL field the message fills the 142
        // bytes reserved for the buffer.
        int iLl = TAMHEADER + iTamTexto;

        //Fim variáveis da mensagem de estabelecimento de uma conexão
        try {
            // Both the info query and the connect message travel over this connection. Failing to
            // open it gives 261.
            m_objisdtcp = new ISDTCP(objIP.getstrIP(), aplicData.getPortISDServ(), objIsdapi.getTimeoutConnect());
        } catch (Exception ex) {
            try {
                m_baos.close();
            } catch (Exception e) {
            }
            throw new ISDException(ex.getMessage(), "ISDINSConexao.ISDINSConexao", 261, 0);
        }

        //PARA MENSAGENS DE ERRO - MAIS DETALHADAS EM CASOS DE EXCEÇÕES----------
        try {
            fluxoComunic = " ("
                    + InetAddress.getLocalHost().getHostAddress()
                    + " -> "
                    + objIP.getstrIP()
                    + ":"
                    + aplicData.getPortISDServ()
                    + ")";
        } catch (Exception ex) {
            fluxoComunic = " (255.255.255.255 -> "
                    + objIP.getstrIP()
                    + ":"
                    + aplicData.getPortISDServ()
                    + ")";
        }
        //-----------------------------------------------------------------------
        try {
            //Obtendo Informações mínimas necessárias para o estabelecimento de uma conexão:
            ISDInfoServidor objInfo = consultarInfoServidor();

            // consultarInfoServidor runs before the connect handshake and throws 14 unless
            // m_bConectado is true, which is why the flag is set beforehand. Its timeouts replace
            // the configured network default used for that first receive. The connect answer below
            // overwrites the host and network timeouts once more.
            m_iTimeoutNet = objInfo.getTimeoutRede();
            m_iTimeoutConf = objInfo.getTimeoutConfirmacao();
            m_iTimeoutHost = objInfo.getTimeoutHost();

            m_baos = new ByteArrayOutputStream(142);
            m_dosSaidaDados = new DataOutputStream(m_baos);

            m_dosSaidaDados.writeInt(iLl);						// lL
            m_dosSaidaDados.writeByte(bySolicitacao);			// notEst
            m_dosSaidaDados.writeByte(byProtocolo);				// protocolo
            m_dosSaidaDados.writeInt(iRetorno);					// coderr
            m_dosSaidaDados.writeInt(iTamTexto);				// lLdados

            m_dosSaidaDados.writeInt(aplicData.getBULS());		// bULSlocal
            String strAux = aplicData.getAplicLocal();
            m_dosSaidaDados.writeBytes(strAux);	// lUpr
            // This is a fixed-width field: the text goes out as the low byte of each char, then is
            // zero-padded to 8. A value longer than the field makes iTamFalta negative, so write
            // throws IndexOutOfBoundsException and the constructor fails with 261. A null value
            // ends the same way. The same holds for the 32, 20, 32 and 8 byte fields below.
            int iTamFalta = 8 - strAux.length();
            m_dosSaidaDados.write(m_abyZeros, 0, iTamFalta);

            strAux = aplicData.getProgLocal();
            m_dosSaidaDados.writeBytes(strAux);	// lLprg
            iTamFalta = 32 - strAux.length();
            m_dosSaidaDados.write(m_abyZeros, 0, iTamFalta);

            m_dosSaidaDados.writeInt(aplicData.getCodJuncao());	// codprop
            // The hash codes of the application object and of this connection are sent as
            // reference values; this class never reads them back.
            m_dosSaidaDados.writeInt(m_objIsdaplic.hashCode());	// referencia do objeto instantâneo
            m_dosSaidaDados.writeInt(hashCode()); // referencia deste objeto.

            strAux = aplicData.getUser();
            iTamFalta = 20 - strAux.length();
            m_dosSaidaDados.writeBytes(strAux);		// lLuser
            m_dosSaidaDados.write(m_abyZeros, 0, iTamFalta);

            strAux = aplicData.getTerminal();
            iTamFalta = 32 - strAux.length();
            m_dosSaidaDados.writeBytes(strAux);		// lLterm
            m_dosSaidaDados.write(m_abyZeros, 0, iTamFalta);

            m_dosSaidaDados.writeBytes("0");					// byTelClassica
            m_dosSaidaDados.writeBytes("0");					// byTelClassica
            iTamFalta = 8 - strRemApl.length();
            m_dosSaidaDados.writeBytes(strRemApl);				// lLaplRemota
            m_dosSaidaDados.write(m_abyZeros, 0, iTamFalta);

            // A null location sends 8 zero bytes.
            if (strLocalizacao == null) {
                m_dosSaidaDados.write(m_abyZeros, 0, 8);	// lLlocalizacao
            } else {
                iTamFalta = 8 - strLocalizacao.length();
                m_dosSaidaDados.writeBytes(strLocalizacao);			// lLlocalizacao
                m_dosSaidaDados.write(m_abyZeros, 0, iTamFalta);
            }
            m_dosSaidaDados.writeByte(ZERAR);							// buserEnterprise
            m_dosSaidaDados.writeByte(ZERAR);							// protocolo

            m_dosSaidaDados.flush(); //final da composição da mensagem
            byte byDados[] = m_baos.toByteArray();
            m_objisdtcp.transmitir(byDados);
            //CONTROLE DA ESTRUTURA DA MENSAGEM DE RETORNO:
            while (bySolicitacao != R_CONECTA) {
                byte byMsg[] = m_objisdtcp.receber(m_iTimeoutNet);
                ByteArrayInputStream baisLl = new ByteArrayInputStream(byMsg);
                m_disEntradaDeDados = new DataInputStream(baisLl);

                iLl = byMsg.length;
                // Parsing starts at the request code, so each array from m_objisdtcp.receber is
                // expected to begin after the 4-byte lL field.
                bySolicitacao = m_disEntradaDeDados.readByte();
                byProtocolo = m_disEntradaDeDados.readByte();
                iRetorno = m_disEntradaDeDados.readInt();
                iTamTexto = m_disEntradaDeDados.readInt();
                if (bySolicitacao == R_CONECTA) {
                    if (iRetorno != 0) {
                        m_dosSaidaDados.close();
                        m_disEntradaDeDados.close();
                        m_objisdtcp.desconectar();
                        // A 256 from the server becomes code 8 and a 258 becomes 39; any other
                        // nonzero value is passed on as the code. The catch below keeps these
                        // codes and closes again.
                        if (iRetorno == 256) {
                            throw new ISDException("", "ISDINSConexao.ISDINSConexao", 8, 0);
                        }
                        if (iRetorno == 258) {
                            throw new ISDException("", "ISDINSConexao.ISDINSConexao", 39, 0);
                        }
                        throw new ISDException("", "ISDINSConexao.ISDINSConexao", iRetorno, 0);
                    }

                    // The connect answer must be exactly 25 bytes: BULS 4 + BCONN 4 + BCONNid 4 +
                    // confirmation flag 1 + host timeout 4 + 4 skipped + network timeout 4.
                    if (iTamTexto != 25) {
                        m_dosSaidaDados.close();
                        m_disEntradaDeDados.close();
                        m_objisdtcp.desconectar();
                        throw new ISDException("", "ISDINSConexao.ISDINSConexao", 261, 0);
                    }

                    m_iBULS = m_disEntradaDeDados.readInt();					// lBULSremoto
                    m_iBCONN = m_disEntradaDeDados.readInt();					// lBCONN
                    m_iBCONNid = m_disEntradaDeDados.readInt();					// lBCONNid
                    m_byConfTx = m_disEntradaDeDados.readByte();				// byFConf
                    m_iTimeoutHost = m_disEntradaDeDados.readInt();

                    m_disEntradaDeDados.readInt();
                    m_iTimeoutNet = m_disEntradaDeDados.readInt();

                    // This flag decides whether transmitir and transmitirRoteadorCICS wait for a
                    // C_TRANSMITE after R_TRANSMITE.
                    m_objIsdinfo.setConfirmacaoTx(m_byConfTx);
                }
            }
            m_bConectado = true;
        } catch (Exception erro) {
            try {
                m_dosSaidaDados.close();
                m_disEntradaDeDados.close();
            } catch (Exception e) {
            }

            m_objisdtcp.desconectar();

            // A receive that ran out of time (InterruptedIOException) gives 18. An ISDException
            // keeps its code, except that 256 becomes 18, and gets the endpoints appended.
            // Anything else gives 261, including the EOFException from an answer shorter than the
            // fields read. The TCP connection is closed in every case, so no half-connected object
            // is returned.
            if (erro instanceof InterruptedIOException) {
                throw new ISDException("", "ISDINSConexao.ISDINSConexao", 18, 0);
            } else if (erro instanceof ISDException) {
                ISDException e = (ISDException) erro;
                int iCodErro = e.getCodigoErro();
                if (iCodErro == 256) {
                    iCodErro = 18;
                }

                throw new ISDException(erro.getMessage() + fluxoComunic, "ISDINSConexao.ISDINSConexao - " + e.getFuncaoErro(), iCodErro, 0);
            } else {
                throw new ISDException(erro.getMessage(), "ISDINSConexao.ISDINSConexao", 261, 0);
            }
        } finally {
            try {
                m_baos.close();
                m_bais.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     Busca o buffer de recepção para verificar se há dados disponíveis.<br>
     @return inteiro (só 0 ou 1), sendo 1, significando dados esperando, ou 0 em caso de não ter dados. Em caso de falha um erro é lançado.
     @throws ISDException
     */
    public int consultarDadosDisponiveis() throws ISDException {
        // Every call sleeps 2 seconds before polling, so it never returns sooner. Any positive
        // count maps to 1. Errors here do not close the connection.
        try {

            Thread.sleep(2000L); //aguarda 2 segundos para busca de dados
            int resp = m_objisdtcp.verificarDadosDisponiveis();
            if (resp <= 0) {
                return 0;
            } else {
                return 1;
            }

        } catch (IOException erro) {
            throw new ISDException(erro.getMessage(), "ISDINSConexao.consultarDadosDisponiveis", 261, 0);
        } catch (InterruptedException err) {
            // Thread.sleep clears the interrupt status when it throws, so only code 36 carries the
            // interruption on.
            throw new ISDException(err.getMessage(), "ISDINSConexao.consultarDadosDisponiveis", 36, 0);
        }
    }

    /**
     Retorna um objeto do tipo ISDINfoServidor com o as informações técnicas do servidor da aplicação onde o sistema está conectado.<br><br>
     @return Um objeto do tipo ISDInfoServidor - que contém as informações do servidor da aplicação.<br><br>
     @throws ISDException Erro no processamento da requisição.<br>
     */
    public ISDInfoServidor consultarInfoServidor() throws ISDException {

        // The method fills and returns the m_objIsdinfo held by this connection, the object given
        // to the constructor. References returned earlier therefore see later updates, including
        // the confirmation flag.
        m_baos = new ByteArrayOutputStream(14);
        byte byNomeServ[] = new byte[32]; // 32 bytes de descrição do servidor.

        // When not connected it fails with 14 without sending anything.
        if (!m_bConectado) {
            throw new ISDException("", "ISDINSConexao.consultarInfoServidor", 14, 0);
        }

        // The info request has no payload: lL = 10, lLdados = 0.
        int iLl = TAMHEADER;
        byte bySolicitacao = S_INFO;
        byte byProtocolo = m_objIsdaplic.getServico();
        int iRetorno = 0;
        int iTamTexto = 0;

        try {
            m_dosSaidaDados = new DataOutputStream(m_baos);
            m_dosSaidaDados.writeInt(iLl);								// lL
            m_dosSaidaDados.writeByte(bySolicitacao);					// notEst
            m_dosSaidaDados.writeByte(byProtocolo);						// protocolo
            m_dosSaidaDados.writeInt(iRetorno);							// coderr
            m_dosSaidaDados.writeInt(iTamTexto);						// lLdados

            m_dosSaidaDados.flush();

            byte byDados[] = m_baos.toByteArray();

            m_objisdtcp.transmitir(byDados);
            //CONTROLE DA ESTRUTURA DA MENSAGEM DE RETORNO:
            while (bySolicitacao != R_INFO) {
                byte byMsg[] = m_objisdtcp.receber(m_iTimeoutNet);
                ByteArrayInputStream baisLl = new ByteArrayInputStream(byMsg);
                m_disEntradaDeDados = new DataInputStream(baisLl);

                iLl = byMsg.length;
                bySolicitacao = m_disEntradaDeDados.readByte();
                byProtocolo = m_disEntradaDeDados.readByte();
                iRetorno = m_disEntradaDeDados.readInt();
                iTamTexto = m_disEntradaDeDados.readInt();

                if (bySolicitacao == R_INFO) {
                    // Testar retorno da mensagem
                    if (iRetorno != 0) {
                        if (iRetorno == 256) {
                            throw new ISDException("", "ISDINSConexao.ISDIInfoServidor", 8, 0);
                        }
                        if (iRetorno == 258) {
                            throw new ISDException("", "ISDINSConexao.ISDIInfoServidor", 39, 0);
                        }
                        throw new ISDException("", "ISDINSConexao.ISDIInfoServidor", iRetorno, 0);
                    }

                    // The info answer is 63 bytes: four 4-byte values (16) + 1 + postal code 4 + 1
                    // + 1 + codprop 4 + 2 + 1 + language 1 + 32 name.
                    if (iTamTexto != 63) {
                        throw new ISDException("", "ISDINSConexao.ISDIInfoServidor", 261, 0);
                    }

                    m_objIsdinfo.setTimeoutHost(m_disEntradaDeDados.readInt());			// tmoServidor
                    m_objIsdinfo.setTimeoutConfirmacao(m_disEntradaDeDados.readInt());	// tmoConf
                    m_objIsdinfo.setTimeoutRede(m_disEntradaDeDados.readInt());			// tmoRede
                    // This maximum is the limit transmitir and transmitirRoteadorCICS check bufTx
                    // against.
                    m_objIsdinfo.setTamMaxMensagem(m_disEntradaDeDados.readInt()); 		// buserMaxTxSize

                    m_disEntradaDeDados.readByte();		// MASKTime
                    m_objIsdinfo.setCodigoPostal(m_disEntradaDeDados.readInt());		// POSTCodigo
                    m_disEntradaDeDados.readByte();				// verServ
                    m_disEntradaDeDados.readByte();				// manutServ

                    m_objIsdinfo.setCodigoProprietario(m_disEntradaDeDados.readInt());	// codprop
                    // The mask drops sign extension, so 0xFFFF becomes 65535, not -1.
                    m_objIsdinfo.setComplemento(m_disEntradaDeDados.readShort() & 0xFFFF);
                    m_disEntradaDeDados.readByte();
                    m_objIsdinfo.setIdioma(m_disEntradaDeDados.readByte());
                    m_disEntradaDeDados.read(byNomeServ, 0, 32);						// nomeServ
                    // All 32 bytes are decoded, so any padding the server sends stays in the name.
                    m_objIsdinfo.setNomeServidor(new String(byNomeServ, 0, 32, "US-ASCII"));
                }
            }
        } catch (Exception erro) {
            // Any failure marks the connection closed, so later requests fail with 14.
            try {
                m_dosSaidaDados.close();
                m_disEntradaDeDados.close();
                m_bConectado = false;
            } catch (Exception e) {
            }
            m_objisdtcp.desconectar();

            if (erro instanceof InterruptedIOException) {
                throw new ISDException("", "ISDINSConexao.consultarInfoServidor", 18, 0);
            } else if (erro instanceof ISDException) {
                ISDException e = (ISDException) erro;
                int iCodErro = e.getCodigoErro();
                if (iCodErro == 256) {
                    iCodErro = 18;
                }
                throw new ISDException(erro.getMessage(), "ISDINSConexao.consultarInfoServidor - " + e.getFuncaoErro(), iCodErro, 0);
            } else {
                throw new ISDException(erro.getMessage(), "ISDINSConexao.consultarInfoServidor", 261, 0);
            }
        } finally {
            try {
                m_baos.close();
                m_bais.close();
            } catch (Exception e) {
            }
        }
        return m_objIsdinfo;
    }

    /**
     Encerra a transação atual, abortando-a. Relativo ao uso de Transação.<br>
     @throws ISDException
     */
    public void desconectarTransacao() throws ISDException {

        m_baos = new ByteArrayOutputStream(142);

        byte bySolicitacao = S_DESCONECTA;
        byte byProtocolo = m_objIsdaplic.getServico();
        int iRetorno = 0;
        int iTamTexto = 8;
        // The disconnect payload is BCONN and BCONNid, 8 bytes, so lL = 18.
        int iLl = TAMHEADER + iTamTexto;

        // When already disconnected it returns without error, so repeated calls and calls from the
        // error paths are harmless.
        if (!m_bConectado) {
            return;
        }

        try {
            m_dosSaidaDados = new DataOutputStream(m_baos);

            m_dosSaidaDados.writeInt(iLl);								// lL
            m_dosSaidaDados.writeByte(bySolicitacao);					// notEst
            m_dosSaidaDados.writeByte(byProtocolo);						// protocolo
            m_dosSaidaDados.writeInt(iRetorno);							// coderr
            m_dosSaidaDados.writeInt(iTamTexto);						// lLdados
            m_dosSaidaDados.writeInt(m_iBCONN);							// lBCONN
            m_dosSaidaDados.writeInt(m_iBCONNid);						// lBCONNid
            m_dosSaidaDados.flush();

            byte byDados[] = m_baos.toByteArray();
            m_objisdtcp.transmitir(byDados);

        } catch (IOException e) {
            // falha no envio é ignorada; a conexão é encerrada no finally
        } finally {
            try {
                m_baos.close();
            } catch (IOException e) {
            }
            try {
                m_dosSaidaDados.close();
            } catch (IOException e) {
            }
            try {
                m_disEntradaDeDados.close();
            } catch (IOException e) {
            }
            // After this, every request method except this one fails with 14.
            m_objisdtcp.desconectar();
            m_bConectado = false;
        }
    }

    /**
     Recebe da aplicação remota informações no formato Buffer que são retornadas em um array de bytes para o instantâneo.
     Se durante a operação houver um erro o usuário será alertado por meio de uma exceção do tipo ISDException.<br><br>
     @return Um array do tipo byte, com os dados recebidos.<br>

     @throws ISDException - Erro no processamento da requisição.<br>
     */
    public byte[] receber() throws ISDException {
        //Auxiliares para reconhecimento do estado interno da comunicação entre instantâneo e servidor ISD
        byte byTRX[] = new byte[4];
        byte byHPDID[] = new byte[3];
        int iTamRecebido = 0;
        byte[] bufRx = null;

        if (!m_bConectado) {
            throw new ISDException("", "ISDINSConexao.receber", 14, 0);
        }

        // The receive request is header only: lL = 10, lLdados = 0.
        int iLl = TAMHEADER;							//variave auxiliar para compor um Header
        byte bySolicitacao = S_RECEBE;
        byte byProtocolo = m_objIsdaplic.getServico();
        int iRetorno = 0;
        int iTamTexto = 0;

        try {
            m_baos = new ByteArrayOutputStream(TAMHEADER);

            m_dosSaidaDados = new DataOutputStream(m_baos);

            m_dosSaidaDados.writeInt(iLl);							// lL
            m_dosSaidaDados.writeByte(bySolicitacao);				// notEst
            m_dosSaidaDados.writeByte(byProtocolo);					// protocolo
            m_dosSaidaDados.writeInt(iRetorno);						// coderr
            m_dosSaidaDados.writeInt(iTamTexto);					// lLdados
            m_dosSaidaDados.flush();    //Fim de composição

            byte byDados[] = m_baos.toByteArray();
            m_objisdtcp.transmitir(byDados);//Envia mensagem de solicitação de recepção ao ISD

            //CONTROLE DA ESTRUTURA DA MENSAGEM DE RETORNO: - INÍCIO--------------------
            while (bySolicitacao != C_RECEBE) {
                // The wait is the network timeout plus the host timeout, summed.
                byDados = m_objisdtcp.receber(m_iTimeoutNet + m_iTimeoutHost);

                ByteArrayInputStream baisLl = new ByteArrayInputStream(byDados);
                m_disEntradaDeDados = new DataInputStream(baisLl);

                iLl = byDados.length;
                bySolicitacao = m_disEntradaDeDados.readByte();
                byProtocolo = m_disEntradaDeDados.readByte();
                iRetorno = m_disEntradaDeDados.readInt();
                iTamTexto = m_disEntradaDeDados.readInt();

                // Only C_RECEBE ends the loop; other codes are skipped.
                if (bySolicitacao == C_RECEBE) {
                    if (iRetorno != 0) {
                        // A 256 gives 17 and a 258 gives 39, both without sending a disconnect.
                        // Any other nonzero code ends the transaction first. Every one of these
                        // throws reaches the catch below, which closes the connection.
                        if (iRetorno == 256) {
                            throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.receber", 17, 0);
                        }
                        if (iRetorno == 258) {
                            throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.receber", 39, 0);
                        }
                        desconectarTransacao(); //ENCERRA QUALQUER SESSÃO DE TRANSAÇÃO POSSIVELMENTE ABERTA
                        throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.receber", iRetorno, 0);
                    }

                    //Recepção dos Atributos
                    m_iBCONN = m_disEntradaDeDados.readInt();					// lBCONN
                    m_iBCONNid = m_disEntradaDeDados.readInt();					// lBCONNid
                    m_disEntradaDeDados.readInt();
                    m_disEntradaDeDados.read(byTRX, 0, 4);						// lBTRX
                    m_disEntradaDeDados.read(byHPDID, 0, 3);					// lBHPDID
                    // BCONN and BCONNid appear twice in this answer; the second pair is the one
                    // kept.
                    m_iBCONN = m_disEntradaDeDados.readInt();
                    m_iBCONNid = m_disEntradaDeDados.readInt();
                    m_disEntradaDeDados.readByte();
                    m_disEntradaDeDados.readByte();
                    // The fixed fields before the data take 29 bytes: 4 + 4 + 4 + 4 TRX + 3 HPDID
                    // + 4 + 4 + 1 + 1. With lLdados = 129 the caller gets 100 bytes. A negative
                    // size, or one larger than what is left in the message, is rejected with 261.
                    // A size of 0 yields an empty array.
                    iTamRecebido = iTamTexto - 29;
                    if (iTamRecebido < 0 || iTamRecebido > m_disEntradaDeDados.available()) {
                        throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.receber", 261, 0);
                    }
                    bufRx = new byte[iTamRecebido];
                    m_disEntradaDeDados.read(bufRx, 0, iTamRecebido);						// buffer rx.
                }
            }
        } catch (Exception erro) {
            // A receive timeout returns code 17 before anything is closed. The connection and
            // m_bConectado stay as they were, so receber can be called again.
            if (erro instanceof InterruptedIOException) {
                throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.receber", 17, 0);
            }
            try {
                m_dosSaidaDados.close();
                m_disEntradaDeDados.close();
                m_bConectado = false;
            } catch (Exception e) {
            }
            m_objisdtcp.desconectar();
            if (erro instanceof ISDException) {
                ISDException e = (ISDException) erro;
                int iCodErro = e.getCodigoErro();
                // Here 256 becomes 258, while the transmit paths and the constructor map it to 18.
                if (iCodErro == 256) {
                    iCodErro = 258;
                }

                throw new ISDException(erro.getMessage() + fluxoComunic, "ISDINSConexao.receber - " + e.getFuncaoErro(), iCodErro, 0);
            } else {
                throw new ISDException(erro.getMessage() + fluxoComunic, "ISDINSConexao.receber", 261, 0);
            }
        } finally {
            try {
                m_baos.close();
                m_bais.close();
            } catch (Exception e) {
            }
        }
        return bufRx;
    }

    /**
     Recebe a resposta do Roteador CICS da aplicação remota.<br>
     @return ISDINSRoteadorCICS;
     @throws ISDException - Erro na requisição;
     */
    public ISDINSRoteadorCICS receberRoteadorCICS() throws ISDException {
        //Auxiliares para reconhecimento do estado interno da comunicação entre instantâneo e servidor ISD
        byte byTRX[] = new byte[4];
        byte byHPDID[] = new byte[3];
        byte byIdPerif[] = new byte[3];
        byte byReserva[] = new byte[6];
        byte byRemApl[] = new byte[4];
        ISDINSRoteadorCICS objRet = new ISDINSRoteadorCICS();

        if (!m_bConectado) {
            throw new ISDException("", "ISDINSConexao.receberRoteadorCICS", 14, 0);
        }

        int iLl = TAMHEADER;							//variavel auxiliar para compor um Header
        byte bySolicitacao = S_RECEBE;
        byte byProtocolo = m_objIsdaplic.getServico();
        int iRetorno = 0;
        int iTamTexto = 0;

        try {
            m_baos = new ByteArrayOutputStream(TAMHEADER);

            m_dosSaidaDados = new DataOutputStream(m_baos);

            m_dosSaidaDados.writeInt(iLl);							// lL
            m_dosSaidaDados.writeByte(bySolicitacao);				// notEst
            m_dosSaidaDados.writeByte(byProtocolo);					// protocolo
            m_dosSaidaDados.writeInt(iRetorno);						// coderr
            m_dosSaidaDados.writeInt(iTamTexto);					// lLdados
            m_dosSaidaDados.flush(); //Fim da composição da mensagem

            byte byDados[] = m_baos.toByteArray();

            m_objisdtcp.transmitir(byDados); //Envia mensagem

            //CONTROLE DA ESTRUTURA DA MENSAGEM DE RETORNO: - INÍCIO----------------------------------------
            while (bySolicitacao != C_RECEBE) {
                byDados = m_objisdtcp.receber(m_iTimeoutNet + m_iTimeoutHost);

                ByteArrayInputStream baisLl = new ByteArrayInputStream(byDados);
                m_disEntradaDeDados = new DataInputStream(baisLl);

                iLl = byDados.length;
                bySolicitacao = m_disEntradaDeDados.readByte();
                byProtocolo = m_disEntradaDeDados.readByte();
                iRetorno = m_disEntradaDeDados.readInt();
                iTamTexto = m_disEntradaDeDados.readInt();

                if (bySolicitacao == C_RECEBE) {
                    if (iRetorno != 0) {
                        if (iRetorno == 256) {
                            throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.receberRoteadorCICS", 17, 0);
                        }
                        if (iRetorno == 258) {
                            throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.receberRoteadorCICS", 39, 0);
                        }
                        desconectarTransacao(); //ENCERRA QUALQUER SESSÃO DE TRANSAÇÃO POSSIVELMENTE ABERTA
                        throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.receberRoteadorCICS", iRetorno, 0);
                    }

                    //Guarda referências da conexão-------------------------------------
                    m_iBCONN = m_disEntradaDeDados.readInt();					// lBCONN
                    m_iBCONNid = m_disEntradaDeDados.readInt();					// lBCONNid
                    m_disEntradaDeDados.readInt();// lTrxLsTRXev
                    m_disEntradaDeDados.read(byTRX, 0, 4);// lBTRX
                    m_disEntradaDeDados.read(byHPDID, 0, 3);// lBHPDID
                    m_iBCONN = m_disEntradaDeDados.readInt();					// lBCONN
                    m_iBCONNid = m_disEntradaDeDados.readInt();					// lBCONNid

                    m_disEntradaDeDados.readByte();								// lHPDlURes
                    m_disEntradaDeDados.readByte();								// lHPDlOption
                    objRet.setCodRetornoTransacao(m_disEntradaDeDados.readByte());

                    m_disEntradaDeDados.read(byIdPerif, 0, 3);					// lHPDidPerif
                    m_disEntradaDeDados.read(byReserva, 0, 6);					// lHPDRes
                    m_disEntradaDeDados.read(byRemApl, 0, 4);					// lHPDaplRemota
                    m_strRemApl = new String(byRemApl, 0, 4, "US-ASCII");

                    // The fixed fields before the data take 43 bytes here: the 29 of receber, plus
                    // return code 1, peripheral id 3, reserved 6 and remote application 4.
                    int iTamRecebido = iTamTexto - 43;
                    if (iTamRecebido < 0 || iTamRecebido > m_disEntradaDeDados.available()) {
                        throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.receberRoteadorCICS", 261, 0);
                    }
                    byte[] bufRx = new byte[iTamRecebido];
                    m_disEntradaDeDados.read(bufRx, 0, iTamRecebido);// buffer rx.
                    objRet.setBufferRx(bufRx);
                }
            }
        } catch (Exception erro) {
            // As in receber, a timeout gives 17 and leaves the connection open.
            if (erro instanceof InterruptedIOException) {
                throw new ISDException("", "ISDINSConexao.receberRoteadorCICS", 17, 0);
            }
            try {
                m_dosSaidaDados.close();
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
                throw new ISDException(erro.getMessage(), "ISDINSConexao.receberRoteadorCICS - " + e.getFuncaoErro(), iCodErro, 0);
            } else {
                throw new ISDException(erro.getMessage(), "ISDINSConexao.receberRoteadorCICS", 261, 0);
            }
        } finally {
            try {
                m_baos.close();
                m_bais.close();
            } catch (Exception e) {
            }
        }
        return objRet;
    }

    /**
     Transmite Dados para a aplicação remota por meio de instantâneo através do envio de um array de bytes.
     Se durante a operação houver um erro o usuário será alertado por meio de uma exceção do tipo ISDException.<br><br>
     @param bufTx: array de bytes contendo a informação a ser enviada.<br>

     @throws ISDException: Erro no processamento da requisição.<br>
     */
    public void transmitir(byte[] bufTx) throws ISDException {

        m_baos = new ByteArrayOutputStream(142);

        // Checks run in this order: a null buffer gives 38, a size above the server maximum gives
        // 21, and not connected gives 14. An empty buffer is accepted.
        if (bufTx == null) {
            throw new ISDException("", "ISDINSConexao.transmitir", 38, 0);
        }

        int iNumBytes = bufTx.length;
        int iContinua = 1;

        if (iNumBytes > m_objIsdinfo.getTamMaxMensagem()) {
            throw new ISDException("", "ISDINSConexao.transmitir", 21, 0);
        }

        if (!m_bConectado) {
            throw new ISDException("", "ISDINSConexao.transmitir", 14, 0);
        }


        byte bySolicitacao = S_TRANSMITE;
        byte byProtocolo = m_objIsdaplic.getServico();
        int iRetorno = 0;
        // The 31 fixed bytes are BCONN 4 + BCONNid 4 + 4 + confirmation 1 + 1 + remote application
        // + CICS header + BCONN 4 + BCONNid 4 + peripheral 1 + 1. That leaves 7 bytes for the two
        // names, so the encoded remote application must be 4 bytes and the header 3. Cp037 gives
        // one byte per char. Other lengths make lL disagree with what is written. With 100 data
        // bytes, lLdados = 131 and lL = 141.
        int iTamTexto = 31 + iNumBytes;
        int iLl = TAMHEADER + iTamTexto;

        try {
            m_dosSaidaDados = new DataOutputStream(m_baos);
            m_dosSaidaDados.writeInt(iLl);								// lL
            m_dosSaidaDados.writeByte(bySolicitacao);					// notEst
            m_dosSaidaDados.writeByte(byProtocolo);						// protocolo
            m_dosSaidaDados.writeInt(iRetorno);							// coderr
            m_dosSaidaDados.writeInt(iTamTexto);						// lLdados

            //Composição do recurso para o comando tx. Constitui o parâmetro lLHPDRecurso
            m_dosSaidaDados.writeInt(m_iBCONN);							// lBCONN
            m_dosSaidaDados.writeInt(m_iBCONNid);						// lBCONNid

            m_dosSaidaDados.writeInt(0);

            //Confirmação
            m_dosSaidaDados.writeByte(m_objIsdinfo.getConfirmacaoTx()); // lHPDfConf
            m_dosSaidaDados.writeByte(1);								// byFaceOut

            m_dosSaidaDados.write(m_abyRemApl_E, 0, m_abyRemApl_E.length);
            m_dosSaidaDados.write(m_abyHeaderCICS_E, 0, m_abyHeaderCICS_E.length);
            m_dosSaidaDados.writeInt(m_iBCONN);						// lBCONN
            m_dosSaidaDados.writeInt(m_iBCONNid);					// lBCONNid

            m_dosSaidaDados.writeByte(m_byIdPeriferico_E);

            m_dosSaidaDados.writeByte(HPDLURESPOS);
            m_dosSaidaDados.write(bufTx, 0, iNumBytes);			// buffer tx

            m_dosSaidaDados.flush();
            byte byDados[] = m_baos.toByteArray();
            m_objisdtcp.transmitir(byDados);

            //CONTROLE DA ESTRUTURA DA MENSAGEM DE RETORNO: - INÍCIO----------------------------------------------
            while (iContinua == 1) {
                byte byMsg[] = m_objisdtcp.receber(m_iTimeoutNet);
                ByteArrayInputStream baisLl = new ByteArrayInputStream(byMsg);
                m_disEntradaDeDados = new DataInputStream(baisLl);

                iLl = byMsg.length;
                bySolicitacao = m_disEntradaDeDados.readByte();
                byProtocolo = m_disEntradaDeDados.readByte();
                iRetorno = m_disEntradaDeDados.readInt();
                iTamTexto = m_disEntradaDeDados.readInt();
                if (bySolicitacao == R_TRANSMITE) {
                    if (iRetorno != 0) {
                        if (iRetorno == 256) {
                            throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.transmitir", 8, 0);
                        }
                        if (iRetorno == 258) {
                            throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.transmitir", 39, 0);
                        }
                        desconectarTransacao(); //ENCERRA QUALQUER SESSÃO DE TRANSAÇÃO POSSIVELMENTE ABERTA
                        throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.transmitir", iRetorno, 0);
                    }
                    // The R_TRANSMITE answer is 25 bytes: BCONN 4 + BCONNid 4 + 4 + 1 + host
                    // timeout 4 + 4 + network timeout 4.
                    if (iTamTexto != 25) {
                        throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.transmitir", 261, 0);
                    }

                    m_iBCONN = m_disEntradaDeDados.readInt();					// lBCONN
                    m_iBCONNid = m_disEntradaDeDados.readInt();					// lBCONNid
                    m_disEntradaDeDados.readInt();								// lHPDLuser

                    //---------------------------------------------
                    m_disEntradaDeDados.readByte();								// lHPDCodError
                    m_iTimeoutHost = m_disEntradaDeDados.readInt();				// lHPDlTempoServ
                    m_disEntradaDeDados.readInt();
                    m_iTimeoutNet = m_disEntradaDeDados.readInt();

                    if (m_objIsdinfo.getConfirmacaoTx() == 0) {
                        iContinua = 0;
                    }
                } else if (bySolicitacao == C_TRANSMITE) {
                    m_iBCONN = m_disEntradaDeDados.readInt();					// lBCONN
                    m_iBCONNid = m_disEntradaDeDados.readInt();					// lBCONNid

                    m_disEntradaDeDados.readInt();								// lHPDLuser

                    iContinua = 0;
                }
            }
        } catch (Exception erro) {
            try {
                m_dosSaidaDados.close();
                m_disEntradaDeDados.close();
                m_bConectado = false;
            } catch (Exception e) {
            }
            m_objisdtcp.desconectar();

            // Unlike receber, a timeout here closes the connection and gives 18.
            if (erro instanceof InterruptedIOException) {
                throw new ISDException(fluxoComunic.trim(), "ISDINSConexao.transmitir", 18, 0);
            } else if (erro instanceof ISDException) {
                ISDException e = (ISDException) erro;
                int iCodErro = e.getCodigoErro();
                if (iCodErro == 256) {
                    iCodErro = 18;
                }
                throw new ISDException(erro.getMessage() + fluxoComunic, "ISDINSConexao.transmitir - " + e.getFuncaoErro(), iCodErro, 0);
            } else {
                throw new ISDException(erro.getMessage() + fluxoComunic, "ISDINSConexao.transmitir", 261, 0);
            }
        } finally {
            try {
                m_baos.close();
                m_bais.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     Transmite Dados para a aplicação remota por meio de instantâneo através do envio de um array de bytes a ser interpretado pelo
     serviço de Roteador Simples de Mensagens para CICS.
     Se durante a operação houver um erro o usuário será alertado por meio de uma exceção do tipo ISDException.<br>
     Este serviço consiste em uma forma resumida de acesso a transações CICS no mainframe.<br>
     *
     @param bufTx:array de bytes contendo a informação a ser enviada.<br>
     @throws ISDException: Erro no processamento da requisição.<br>
     */
    public void transmitirRoteadorCICS(byte[] bufTx) throws ISDException {

        m_baos = new ByteArrayOutputStream(142);

        int iContinua = 1;

        if (bufTx == null) {
            throw new ISDException("", "ISDINSConexao.transmitirRoteadorCICS", 38, 0);
        }

        int iNumBytes = bufTx.length;

        if (iNumBytes > m_objIsdinfo.getTamMaxMensagem()) {
            throw new ISDException("", "ISDINSConexao.transmitirRoteadorCICS", 21, 0);
        }

        if (!m_bConectado) {
            throw new ISDException("", "ISDINSConexao.transmitirRoteadorCICS", 14, 0);
        }

        byte bySolicitacao = S_TRANSMITE;
        byte byProtocolo = m_objIsdaplic.getServico();
        int iRetorno = 0;
        // The 45 fixed bytes are 14 leading (BCONN, BCONNid, 4, confirmation, 1) + router
        // transaction + header + 8 (BCONN, BCONNid) + peripheral 1 + LURes 1 + option 1 + 3 CICS
        // peripheral + 6 reserved + remote application. That leaves 11 bytes for the router
        // transaction, the header and the remote application, so they must encode to 4 + 3 + 4
        // bytes.
        int iTamTexto = 45 + iNumBytes;
        int iLl = TAMHEADER + iTamTexto;

        try {
            m_dosSaidaDados = new DataOutputStream(m_baos);
            m_dosSaidaDados.writeInt(iLl);								// lL
            m_dosSaidaDados.writeByte(bySolicitacao);					// notEst
            m_dosSaidaDados.writeByte(byProtocolo);						// protocolo
            m_dosSaidaDados.writeInt(iRetorno);							// coderr
            m_dosSaidaDados.writeInt(iTamTexto);						// lLdados
            //Composição do recurso para o comando tx. Constitui o parâmetro lLHPDRecurso

            m_dosSaidaDados.writeInt(m_iBCONN);							// lBCONN
            m_dosSaidaDados.writeInt(m_iBCONNid);						// lBCONNid

            m_dosSaidaDados.writeInt(0);								// lTrxLsTRXev - só tamanho

            //Confirmação
            m_dosSaidaDados.writeByte(m_objIsdinfo.getConfirmacaoTx()); // lHPDfConf
            m_dosSaidaDados.writeByte(1);								// byFaceOut

            //Transação roteadora
            m_dosSaidaDados.write(m_abyTransacaoRoteadora_E, 0, m_abyTransacaoRoteadora_E.length);

            String strAux = m_strHeaderCICS;
            byte abyAux[] = strAux.getBytes("Cp037");
            m_dosSaidaDados.write(abyAux, 0, abyAux.length);

            m_dosSaidaDados.writeInt(m_iBCONN);							// lBCONN
            m_dosSaidaDados.writeInt(m_iBCONNid);						// lBCONNid

            m_dosSaidaDados.writeByte(m_byIdPeriferico_E);
            m_dosSaidaDados.writeByte(HPDLURESPOS);						//LURes
            // The option char goes out as its low byte only.
            m_dosSaidaDados.writeByte(FUNCAONORMAL);					//Option
            m_dosSaidaDados.write(m_abyPerifericoCICS_E, 0, m_abyPerifericoCICS_E.length);
            // The reserved field is 6 EBCDIC spaces.
            m_dosSaidaDados.write(m_abyBrancos, 0, 6);					//lHPDRes

            //Aplicação CICS e não o Gateway---------------------------------------------
            m_dosSaidaDados.write(m_abyRemApl_E, 0, m_abyRemApl_E.length);					//lHPDaplRemota

            m_dosSaidaDados.write(bufTx, 0, iNumBytes);// buffer tx

            m_dosSaidaDados.flush();
            byte byDados[] = m_baos.toByteArray();

            m_objisdtcp.transmitir(byDados); //Envia mensagem

            //CONTROLE DA ESTRUTURA DA MENSAGEM DE RETORNO: - INÍCIO----------------------------------------------
            while (iContinua == 1) {
                byte byMsg[] = m_objisdtcp.receber(m_iTimeoutNet);
                ByteArrayInputStream baisLl = new ByteArrayInputStream(byMsg);
                m_disEntradaDeDados = new DataInputStream(baisLl);

                iLl = byMsg.length;
                bySolicitacao = m_disEntradaDeDados.readByte();
                byProtocolo = m_disEntradaDeDados.readByte();
                iRetorno = m_disEntradaDeDados.readInt();
                iTamTexto = m_disEntradaDeDados.readInt();
                if (bySolicitacao == R_TRANSMITE) {
                    if (iRetorno != 0) {
                        if (iRetorno == 256) {
                            throw new ISDException("", "ISDINSConexao.transmitirRoteadorCICS", 8, 0);
                        }
                        if (iRetorno == 258) {
                            throw new ISDException("", "ISDINSConexao.transmitirRoteadorCICS", 39, 0);
                        }
                        desconectarTransacao();
                        throw new ISDException("", "ISDINSConexao.transmitirX", iRetorno, 0);
                    }

                    if (iTamTexto != 25) {
                        throw new ISDException("", "ISDINSConexao.transmitirRoteadorCICS", 261, 0);
                    }

                    m_iBCONN = m_disEntradaDeDados.readInt();					// lBCONN
                    m_iBCONNid = m_disEntradaDeDados.readInt();					// lBCONNid

                    m_disEntradaDeDados.readInt();								// lHPDLuser

                    m_disEntradaDeDados.readByte();
                    m_iTimeoutHost = m_disEntradaDeDados.readInt();
                    m_iTimeoutConf = m_disEntradaDeDados.readInt();
                    m_iTimeoutNet = m_disEntradaDeDados.readInt();

                    // As in transmitir, a zero flag means no confirmation is awaited.
                    if (m_objIsdinfo.getConfirmacaoTx() == 0) {
                        iContinua = 0;
                    }
                } else if (bySolicitacao == C_TRANSMITE) {
                    m_iBCONN = m_disEntradaDeDados.readInt();					// lBCONN
                    m_iBCONNid = m_disEntradaDeDados.readInt();					// lBCONNid

                    m_disEntradaDeDados.readInt();								// lHPDLuser
                    iContinua = 0;
                }
            }
        } catch (Exception erro) {
            try {
                m_dosSaidaDados.close();
                m_disEntradaDeDados.close();
                m_bConectado = false;
            } catch (Exception e) {
            }
            m_objisdtcp.desconectar();
            if (erro instanceof InterruptedIOException) {
                throw new ISDException("", "ISDINSConexao.transmitirRoteadorCICS", 18, 0);
            } else if (erro instanceof ISDException) {
                ISDException e = (ISDException) erro;
                int iCodErro = e.getCodigoErro();
                if (iCodErro == 256) {
                    iCodErro = 18;
                }
                throw new ISDException(erro.getMessage(), "ISDINSConexao.transmitirRoteadorCICS - " + e.getFuncaoErro(), iCodErro, 0);
            } else {
                throw new ISDException(erro.getMessage(), "ISDINSConexao.transmitirRoteadorCICS", 261, 0);
            }
        } finally {
            try {
                m_baos.close();
                m_bais.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     Atribui um identificador para um Header de três carácteres.<br>
     Estes identificadores são usados para diferenciar HEADERS em transmissões para CICS/Mainframe.<br>
     *
     @param header;
     @throws ISDException: - Erro na requisição.<br>
     */
    public void setIdHeader(String header) throws ISDException {
        // Accepts 1 to 3 chars and pads shorter ones with spaces: "AB" becomes "AB ". A null,
        // empty or longer value gives -21. Both transmit methods send the new header from their
        // next call on, keeping the 3 bytes their lLdados sums assume.
        if (header == null || header.length() == 0 || header.length() > 3) {
            throw new ISDException("", "ISDINSConexao.setHeaderCICS", -21, 0);
        } else {
            header = header + "  "; //completa com brancos e pega 3 carácteres
            m_strHeaderCICS = header.substring(0, 3);
        }
        try {
            m_abyHeaderCICS_E = m_strHeaderCICS.getBytes("Cp037");
        } catch (IOException erro) {
            throw new ISDException("erro de conversão - " + erro.getMessage(), "ISDINSConexao.setIdHeaderCICS", 36, 0);
        }
    }

    public String getIdHeader() {
        return m_strHeaderCICS;
    }

    /**
     Atribui um identificador para um Periférico/Terminal CICS de três carácteres.<br>
     @param perifericoCICS;
     @throws ISDException: - Erro na requisição.<br>
     */
    public void setPerifericoRoteadorCICS(String perifericoCICS) throws ISDException {
        // The same 1 to 3 char rule applies. The 3 bytes go into each transmitirRoteadorCICS
        // message, whose lLdados of 45 + n depends on that width.
        if (perifericoCICS == null || perifericoCICS.length() == 0 || perifericoCICS.length() > 3) {
            throw new ISDException("", "ISDINSConexao.setPerifericoCICS", -21, 0);
        } else {
            perifericoCICS = perifericoCICS + "  "; //completa com brancos e pega 3 carácteres
            m_strPerifericoCICS = perifericoCICS.substring(0, 3);
        }
        try {
            m_abyPerifericoCICS_E = m_strPerifericoCICS.getBytes("Cp037");
        } catch (IOException erro) {
            throw new ISDException("erro de conversão - " + erro.getMessage(), "ISDINSConexao.setPerifericoCICS", 36, 0);
        }
    }

    public String getPerifericoRoteadorCICS() {
        return m_strPerifericoCICS;
    }

    /**
     Obter o Identificador do Periférico Local.<br>
     @return char Identificação do periférico.
     */
    public char getIdPeriferico() {
        return m_cIdPeriferico;
    }

    /**
     Atribui o Identificador do Periférico Local.<br>
     Destinado para o periférico que está instanciando esta instância Instantânea de Conexão.<br>
     @param idPeriferico<br>
     @throws ISDException - Erro na requisição.<br>
     */
    public void setIdPeriferico(char idPeriferico) throws ISDException {
        try {
            String strAux = String.valueOf(idPeriferico);
            byte abyAux[] = strAux.getBytes("Cp037");
            // Cp037 is single-byte, so the first byte is the whole char. The char is stored only
            // after the conversion succeeds, so a failure leaves both fields unchanged.
            m_byIdPeriferico_E = abyAux[0];

            m_cIdPeriferico = idPeriferico;
        } catch (IOException erro) {
            throw new ISDException("erro de conversão - " + erro.getMessage(), "ISDINSConexao.setIdPerifericoCICS", 36, 0);
        }
    }
}
