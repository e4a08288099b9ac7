package br.garleno.dist.bonafont.hod;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void signsIn() {
        assertEquals("distribuidor", signIn("distribuidor@exemplo.com", "Senha123").getUserType());
    }
}
