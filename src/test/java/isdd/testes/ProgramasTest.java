package isdd.testes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import isdd.Substituto;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Os programas de isdd.testes, rodados como o README, contra o substituto na porta do
 * isd.properties.
 */
class ProgramasTest {

    static Substituto s_substituto;

    @BeforeAll
    static void iniciar() throws Exception {
        s_substituto = new Substituto();
    }

    @AfterAll
    static void parar() throws Exception {
        s_substituto.close();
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
        String strSaida = Substituto.rodar("isdd.testes.TesteInsThread");
        assertEquals(50, contar(strSaida, "Buffer Recepcao: 1"), strSaida);
    }

    @Test
    void testePARstThread() throws Exception {
        String strSaida = Substituto.rodar("isdd.testes.TestePARstThread");
        assertEquals(20, contar(strSaida, "Dados Recebidos: 00010000001"), strSaida);
        assertEquals(20, contar(strSaida, "Status Recep: 15"), strSaida);
        assertEquals(20, contar(strSaida, "Cod. de Retorno da Aplicacao: 0"), strSaida);
    }
}
