package isdd.planodeacesso;

import isdd.interno.ISDApi;
import isdd.util.ISDException;

/**
 * Cria o acesso ao Plano de Acesso.
 */
public class ISDPAFactory {

    /**
     * Protocolo do Plano de Acesso no header de cada mensagem.
     */
    static final int SERVICO_PLANO_ACESSO = 1;

    /**
     * Le a configuracao local e registra o aplicativo.
     *
     * @param strAplicLocal: nome do aplicativo local (ate 8 caracteres).
     * @return IISDPA do aplicativo.
     * @throws ISDException: erro na leitura da configuracao.
     */
    public static IISDPA criarObjeto(String strAplicLocal) throws ISDException {
        ISDApi objIsdapi = new ISDApi();
        objIsdapi.leArqConfiguracao();
        return new ISDPA(objIsdapi.criarAplic(strAplicLocal, SERVICO_PLANO_ACESSO));
    }
}
