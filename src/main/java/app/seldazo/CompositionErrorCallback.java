/*
 * Receives a failure object as a Throwable and reacts by kind. Kind 0 hides the overlay ball
 * whatever the error was. Any other kind passes network errors to Logger.warning with a message
 * and rethrows all other errors wrapped in IllegalStateException.
 */
package app.seldazo;

import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.utils.Logger;

import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.ClosedChannelException;

import javax.net.ssl.SSLException;

public final class CompositionErrorCallback implements LottieListener {
    public final int kind;

    public CompositionErrorCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(Object obj) {
        // The cast comes before the switch, so a non-Throwable argument throws ClassCastException
        // even for kind 0. A null passes the cast, fails every instanceof and is rethrown with a
        // null cause.
        Throwable error = (Throwable) obj;
        switch (this.kind) {
            case 0:
                SeldaZoOverlay.INSTANCE.hideBall();
                break;
            default:
                // Network failures are only logged; anything else means the composition itself is broken
                if ((!(error instanceof SocketException) && !(error instanceof ClosedChannelException) && !(error instanceof InterruptedIOException) && !(error instanceof ProtocolException) && !(error instanceof SSLException) && !(error instanceof UnknownHostException)
                        && !(error instanceof UnknownServiceException))) {
                    throw new IllegalStateException("Unable to parse composition", error);
                }
                Logger.warning("Unable to load composition.", error);
                return;
        }
    }
}
