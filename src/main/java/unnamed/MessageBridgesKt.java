package unnamed;

import io.renbeza.client.meta.message.d;
import io.renbeza.client.meta.message.e;
import io.renbeza.client.meta.message.m;
import io.renbeza.client.meta.message.n;
import io.renbeza.client.meta.message.s;
import io.renbeza.client.meta.message.z;

import java.util.Iterator;
import java.util.Map;

// Each set bit in mask marks an argument that takes its default value.
public abstract class MessageBridgesKt {
    static {
        m.a companion = m.l;
    }

    /**
     * A non-null handler means a super call with defaults and is rejected; bit 1 of mask substitutes the
     * set's own version.
     */
    public static d formatWithDefaults(m protocolSet, s protocolVersion, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: format");
        }
        if ((mask & 1) != 0) {
            // Replaces whatever was passed, even a non-null version, when bit 1 is set.
            protocolVersion = protocolSet.d();
        }
        return protocolSet.c(protocolVersion);
    }

    public static z versionWithDefaults(m protocolSet, s protocolVersion, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: version");
        }
        if ((mask & 1) != 0) {
            protocolVersion = protocolSet.d();
        }
        return protocolSet.d(protocolVersion);
    }

    /**
     * Bit 4 defaults the version from the set and bit 8 sets the string to null; bits 1 and 2 have
     * no effect here. For example, mask = 12 defaults both.
     */
    public static e newMessageWithDefaults(m protocolSet, n moduleId, Map map, s protocolVersion, String str, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: newMessage");
        }
        if ((mask & 4) != 0) {
            protocolVersion = protocolSet.d();
        }
        if ((mask & 8) != 0) {
            str = null;
        }
        return protocolSet.a(moduleId, map, protocolVersion, str);
    }

    /**
     * Defaults come from the packet being replied to, not from the set: bit 4 takes its version
     * and bit 8 takes its b() value.
     */
    public static e replyMessageWithDefaults(m protocolSet, e packet, Map map, s protocolVersion, String str, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: replyMessage");
        }
        if ((mask & 4) != 0) {
            protocolVersion = packet.d();
        }
        if ((mask & 8) != 0) {
            str = packet.b();
        }
        return protocolSet.a(packet, map, protocolVersion, str);
    }

    public static Iterator iteratorOf(m protocolSet) {
        // Iterates whatever collection G() returns; changes to it while iterating follow that
        // collection's rules.
        return protocolSet.G().iterator();
    }
}
