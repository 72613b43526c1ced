/*
 * Launcher bound to a key in registry b.d_2. a(input) finds the key's request code, marks the key
 * as launching in registry.e, and asks the registry to start the request with the contract. Both
 * switch branches run the same steps, so kind does not change what a does.
 */
package d;

import W.G_2;

import java.util.HashMap;

public final class d_2 {
    public final b.d_2 d;
    public final int a;
    public final String b;
    public final G_2 c;

    /**
     * kind selects the switch branch taken in a.
     */
    public d_2(b.d_2 registry, String key, G_2 contract, int kind) {
        this.a = kind;
        this.d = registry;
        this.b = key;
        this.c = contract;

    }

    /**
     * Precondition: the key must already be in registry.c; otherwise an IllegalStateException
     * names the contract and the input.
     */
    public final void a(Object input) {
        switch (a) {
            case 0: {
                b.d_2 registry = d;
                HashMap requestCodes = registry.c;
                String key = b;
                Integer requestCode = (Integer) requestCodes.get(key);
                G_2 contract = c;
                if (requestCode == null) {
                    throw new IllegalStateException(
                            "Attempting to launch an unregistered ActivityResultLauncher with contract "
                                    + contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch()."
                    );
                }
                // The key is added before the request starts and removed if b throws, so a failed
                // launch never leaves it marked; the exception is rethrown unchanged.
                registry.e.add(key);
                try {
                    registry.b(requestCode, contract, input);
                } catch (Exception e) {
                    registry.e.remove(key);
                    throw e;
                }
                break;
            }
            default: {
                b.d_2 registry = d;
                HashMap requestCodes = registry.c;
                String key = b;
                Integer requestCode = (Integer) requestCodes.get(key);
                G_2 contract = c;
                if (requestCode == null) {
                    throw new IllegalStateException(
                            "Attempting to launch an unregistered ActivityResultLauncher with contract "
                                    + contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch()."
                    );
                }
                registry.e.add(key);
                try {
                    registry.b(requestCode, contract, input);
                } catch (Exception e) {
                    registry.e.remove(key);
                    throw e;
                }
                break;
            }
        }
    }
}
