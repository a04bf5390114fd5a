/*
 * Checks that NativeEventArgs serializes by public field name through JsonParser and parses its
 * Args string into a caller's class. It also round-trips every supported field type and checks
 * that malformed JSON throws JSONException.
 */
package com.pelrivia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.junit.Test;

public class NativeEventArgsTest {

    /**
     * One public field of each type JsonParser reads, plus a static field that it must skip.
     */
    public static class Reward {
        public int Amount;
        public String Name;
        public float Scale;
        public boolean Granted;
        public long Expiry;
        public double Chance;
        public static int Ignored;
    }

    @Test
    public void eventsSerializeByFieldNameAndRoundTrip() throws Exception {
        // The two-argument constructor leaves Args null, so Args is absent from the JSON.
        assertEquals("{\"EventId\":1,\"Id\":7}", new NativeEventArgs(7, 1).Serialize());

        NativeEventArgs args = NativeEventArgs.Deserialize(new NativeEventArgs(7, 0, "x").Serialize());
        assertEquals(7, args.Id);
        assertEquals(0, args.EventId);
        assertEquals("x", args.Args);
    }

    @Test
    public void argsParseIntoTheCallersClass() throws Exception {
        Reward reward = new NativeEventArgs(7, 1, "{\"Amount\":5,\"Name\":\"gold\",\"Ignored\":9}").ParseArgs(Reward.class);
        assertEquals(5, reward.Amount);
        assertEquals("gold", reward.Name);
        // Ignored is static, so the 9 in the JSON never reaches it.
        assertEquals(0, Reward.Ignored);
    }

    @Test
    public void everyFieldTypeRoundTrips() throws Exception {
        Reward reward = new Reward();
        reward.Scale = 1.5f;
        reward.Granted = true;
        // 2^40 does not fit in an int, so this fails if the value is narrowed anywhere on the way.
        reward.Expiry = 1L << 40;
        reward.Chance = 0.25;
        Reward back = (Reward) JsonParser.fromJson(JsonParser.toJson(reward), Reward.class);
        assertEquals(1.5f, back.Scale, 0f);
        assertTrue(back.Granted);
        assertEquals(1L << 40, back.Expiry);
        assertEquals(0.25, back.Chance, 0);
    }

    @Test(expected = JSONException.class)
    public void malformedJsonThrows() throws Exception {
        NativeEventArgs.Deserialize("{\"Id\":");
    }
}
