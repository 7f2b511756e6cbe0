package isdd.instantaneo;

import isdd.interno.ISDApi;
import isdd.util.ISDException;

/**
 * Cria o acesso ao servico Instantaneo.
 */
public class ISDINSFactory {

    /**
     * Le a configuracao local e registra o aplicativo.
     *
     * @param strAplicLocal: nome do aplicativo local (ate 8 caracteres).
     * @param iServico: protocolo enviado no header de cada mensagem.
     * @return IISDINS do aplicativo.
     * @throws ISDException: erro na leitura da configuracao.
     */
    public static IISDINS criarObjeto(String strAplicLocal, int iServico) throws ISDException {
        ISDApi objIsdapi = new ISDApi();
        objIsdapi.leArqConfiguracao();
        return new ISDINS(objIsdapi.criarAplic(strAplicLocal, iServico));
    }
}
