package isdd.interno;

import isdd.util.ISDException;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Configuracao local do cliente ISD, lida do arquivo isd.properties do diretorio corrente.
 */
public class ISDApi {

    /**
     * Nome do arquivo de configuracoes locais.
     */
    static final String ARQ_CONFIGURACAO = "isd.properties";

    private String m_strIP_ISDServ;
    private int m_iPortISDServ;
    private String m_strRoteadorCICS;
    private String m_strPerifericoCICS;
    private String m_strIdHeaderCICS;
    private String m_strIdPerifericoCICS;
    private int m_iDepartmentCode;

    /**
     * Timeouts em segundos.
     */
    private int m_iTimeoutNetDefault;
    private int m_iTimeoutConnect;

    /**
     * Limite de validade enviado no header de seguranca.
     */
    private int m_iValidSignatureLimit;

    /**
     * Le o arquivo de configuracoes locais.
     *
     * @throws ISDException 36: arquivo ausente, ilegivel ou com chave ausente ou invalida.
     */
    public void leArqConfiguracao() throws ISDException {
        Properties prop = new Properties();
        try (FileInputStream fis = new FileInputStream(ARQ_CONFIGURACAO)) {
            prop.load(fis);
            m_strIP_ISDServ = ler(prop, "IP_ISDServ");
            m_iPortISDServ = Integer.parseInt(ler(prop, "PortISDServ"));
            m_strRoteadorCICS = ler(prop, "RoteadorCICS");
            m_strPerifericoCICS = ler(prop, "PerifericoCICS");
            m_strIdHeaderCICS = ler(prop, "IdHeaderCICS");
            m_strIdPerifericoCICS = ler(prop, "IdPerifericoCICS");
            m_iDepartmentCode = Integer.parseInt(ler(prop, "DepartmentCode"));
            m_iTimeoutNetDefault = Integer.parseInt(ler(prop, "TimeoutNetDefault"));
            m_iTimeoutConnect = Integer.parseInt(ler(prop, "TimeoutConnect"));
            m_iValidSignatureLimit = Integer.parseInt(ler(prop, "ValidSignatureLimit"));
        } catch (IOException | NumberFormatException erro) {
            throw new ISDException(erro.getMessage(), "ISDApi.leArqConfiguracao", 36, 0);
        }
    }

    /**
     * Cria os dados do aplicativo local a partir desta configuracao.
     *
     * @param strAplicLocal: nome do aplicativo local (ate 8 caracteres).
     * @param iServico: protocolo enviado no header de cada mensagem.
     * @return ISDAplic preenchido.
     */
    public ISDAplic criarAplic(String strAplicLocal, int iServico) {
        ISDAplic aplic = new ISDAplic();
        aplic.setIP_ISDServ(m_strIP_ISDServ);
        aplic.setPortISDServ(m_iPortISDServ);
        aplic.setServico((byte) iServico);
        aplic.setAplicLocal(strAplicLocal);
        aplic.setProgLocal(strAplicLocal);
        aplic.setCodJuncao(m_iDepartmentCode);
        aplic.setUser(ajustar(System.getProperty("user.name", ""), 20));
        String strTerminal;
        try {
            strTerminal = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException erro) {
            strTerminal = "";
        }
        aplic.setTerminal(ajustar(strTerminal, 32));
        return aplic;
    }

    /**
     * Corta o valor no tamanho do campo da mensagem.
     */
    private static String ajustar(String strValor, int iTamCampo) {
        return strValor.length() > iTamCampo ? strValor.substring(0, iTamCampo) : strValor;
    }

    /**
     * Le uma chave obrigatoria.
     */
    private static String ler(Properties prop, String strChave) throws ISDException {
        String strValor = prop.getProperty(strChave);
        if (strValor == null) {
            throw new ISDException("chave ausente: " + strChave, "ISDApi.leArqConfiguracao", 36, 0);
        }
        return strValor.trim();
    }

    public String getIP_ISDServ() {
        return m_strIP_ISDServ;
    }

    public int getPortISDServ() {
        return m_iPortISDServ;
    }

    public String getRoteadorCICS() {
        return m_strRoteadorCICS;
    }

    public String getPerifericoCICS() {
        return m_strPerifericoCICS;
    }

    public String getIdHeaderCICS() {
        return m_strIdHeaderCICS;
    }

    public String getIdPerifericoCICS() {
        return m_strIdPerifericoCICS;
    }

    public int getDepartmentCode() {
        return m_iDepartmentCode;
    }

    public int getTimeoutNetDefault() {
        return m_iTimeoutNetDefault;
    }

    public int getTimeoutConnect() {
        return m_iTimeoutConnect;
    }

    public int getValidSignatureLimit() {
        return m_iValidSignatureLimit;
    }
}
