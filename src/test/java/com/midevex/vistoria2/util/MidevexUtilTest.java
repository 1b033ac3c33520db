package com.midevex.vistoria2.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MidevexUtilTest {

    /** Damage codes shorter than 6 count as none (DanoAdapter, CameraActivityX), so leading zeros stay. */
    @Test
    public void tokenTemSempreOTamanhoPedido() {
        for (int i = 0; i < 500; i++) assertEquals(6, MidevexUtil.gerarToken(6).length());
    }
}
