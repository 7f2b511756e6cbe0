package isdd;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Base dos testes contra o substituto: o intermediario fica na porta do isd.properties e o
 * substituto na seguinte.
 */
public abstract class TesteComSubstituto {

    protected static int s_iPorta;
    protected static Substituto s_substituto;
    protected static Intermediario s_intermediario;

    @BeforeAll
    static void iniciar() throws Exception {
        s_iPorta = Intermediario.portaDoIsdProperties();
        s_substituto = new Substituto(String.valueOf(s_iPorta + 1));
        s_intermediario = new Intermediario(s_iPorta, s_iPorta + 1);
    }

    @AfterAll
    static void parar() throws Exception {
        s_intermediario.close();
        s_substituto.close();
    }
}
