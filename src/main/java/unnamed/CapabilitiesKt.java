/*
 * Static helpers that read values from a Capabilities object, which each takes as its first
 * argument. The terminal lookups yield null when no terminal is set, and the map lookups fall back
 * to a caller default. The target is read through the target app.
 */
package unnamed;

import io.renbeza.client.Capabilities;
import io.renbeza.client.RenbezaTarget;
import io.renbeza.client.domain.Aid;
import io.renbeza.client.domain.Scheme;
import io.renbeza.client.domain.Terminal;
import io.renbeza.client.domain.TerminalPolicy;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class CapabilitiesKt {
    
    public static Aid getTargetAid(Capabilities $this, String aid) {
        TerminalPolicy terminal = $this.getTerminal();
        // A null terminal short-circuits to null, so null means either that there is no terminal
        // or that the aid is unsupported.
        return terminal != null ? terminal.supportedOrNull(aid) : null;
    }
    
    /**
     * Gets the Aid or a default value
     */
    public static Aid getAidOrDefault(Capabilities $this, String aid, Aid def) {
        Aid found = ($this.get(aid));
        // The default is returned only when the lookup yields null, and def may itself be null.
        return found != null ? found : def;
    }
    
    public static Scheme getSchemeOrDefault(Capabilities $this, Integer scheme, Scheme def) {
        Scheme found = ($this.get(scheme));
        return found != null ? found : def;
    }
    
    public static RenbezaTarget getTarget2(Capabilities $this) {
        // getTargetApp() is dereferenced directly, so it must be non-null here.
        return ($this.getTargetApp().getTarget());
    }
    
    public static String getTerminalId(Capabilities $this) {
        Terminal terminal = ($this.getTerminal());
        return terminal != null ? terminal.getId() : null;
    }
    
    public static void noOp1() {
    }
    
    public static void noOp2() {
    }
    
    public static void noOp3() {
    }
    
    public static void noOp4() {
    }
    
    public static void noOp5() {
    }
    
    public static void noOp6() {
    }
    
    public static void noOp7() {
    }
    
    public static void noOp8() {
    }
    
    public static void noOp9() {
    }
    
}
