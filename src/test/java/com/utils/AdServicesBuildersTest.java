/*
 * Asserts that each of seven statically imported no-argument calls gives a new object on every
 * call. It also asserts that the Uri and list arguments given to the other overloads come back
 * unchanged from the built objects' getters.
 */
package com.utils;

import static androidx.profileinstaller.BenchmarkOperation$Api24ContextHelper$$ExternalSyntheticApiModelOutline0.*;
import static org.junit.Assert.*;

import android.net.Uri;

import org.junit.Test;

import java.util.List;

public class AdServicesBuildersTest extends AppTest {

    @Test
    public void eachCallGivesAFreshUnconfiguredBuilder() {
        Object[] a = {m(), m_2(), m_3(), m_4(), m_5(), m_6(), m_9()}, b = {m(), m_2(), m_3(), m_4(), m_5(), m_6(), m_9()};
        // Compared by identity, index by index, so two equal but distinct objects pass and a
        // shared instance fails.
        for (int k = 0; k < a.length; k++) {
            assertNotSame(a[k], b[k]);
        }
        assertEquals("", m_9().build().getAdsSdkName());
        Uri reg = Uri.parse("https://ads.example/r"), top = Uri.parse("https://shop.example");
        var source = m(reg).build();
        assertEquals(reg, source.getRegistrationUri());
        var sources = m(List.of(source), top).build();
        assertEquals(List.of(source), sources.getSourceParams());
        assertEquals(top, sources.getTopOriginUri());
        var trigger = m_7(reg).build();
        assertEquals(reg, trigger.getRegistrationUri());
        var triggers = m_8(List.of(trigger), top).build();
        assertEquals(List.of(trigger), triggers.getTriggerParams());
        assertEquals(top, triggers.getDestination());
    }
}
