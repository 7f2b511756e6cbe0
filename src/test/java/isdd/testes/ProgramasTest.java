package isdd.testes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import isdd.Substituto;
import isdd.TesteComSubstituto;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/**
 * Os programas de isdd.testes, rodados como o README; o intermediario fica na porta do
 * isd.properties e o substituto na seguinte.
 */
class ProgramasTest extends TesteComSubstituto {

    /**
     * Segura por quatro segundos a primeira resposta de informacoes do servidor: as outras
     * threads terminam antes e o programa espera por essa.
     */
    private static void atrasarUmaConexao() {
        AtomicBoolean bAtrasada = new AtomicBoolean();
        s_intermediario.m_filtro = (byMsg, conexao) -> {
            if (byMsg[0] == (byte) 0x82 && bAtrasada.compareAndSet(false, true)) {
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException erro) {
                    return;
                }
            }
            conexao.paraCliente(byMsg);
        };
    }

    private static int contar(String strSaida, String strLinha) {
        return (int) strSaida.lines().filter(strLinha::equals).count();
    }

    @Test
    void testeIns() throws Exception {
        String strSaida = Substituto.rodar("isdd.testes.TesteIns");
        assertEquals(1, contar(strSaida, "Buffer Recepcao: 1"), strSaida);
    }

    @Test
    void testeInsThread() throws Exception {
        atrasarUmaConexao();
        String strSaida = Substituto.rodar("isdd.testes.TesteInsThread");
        assertEquals(50, contar(strSaida, "Buffer Recepcao: 1"), strSaida);
    }

    @Test
    void testePARstThread() throws Exception {
        atrasarUmaConexao();
        String strSaida = Substituto.rodar("isdd.testes.TestePARstThread");
        assertEquals(20, contar(strSaida, "Dados Recebidos: 00010000001"), strSaida);
        assertEquals(20, contar(strSaida, "Status Recep: 15"), strSaida);
        assertEquals(20, contar(strSaida, "Cod. de Retorno da Aplicacao: 0"), strSaida);
    }
}
