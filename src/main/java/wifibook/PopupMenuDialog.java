/*
 * Wraps a bottom-anchored Dialog that shows the device's local IPv4 address and the transfer port.
 * builder must be called first: it inflates the layout, fills in the address, wires the close
 * button and creates the dialog. setCancelable, setCanceledOnTouchOutside and show then act on
 * that dialog. Closing stops WebService before dismissing.
 */
package wifibook;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talmevia.sc.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The Wi-Fi transfer dialog: shows the address to open in a browser on the same network. Closing
 * it ends the transfer.
 */
public class PopupMenuDialog {
    private final Context context;
    private Dialog dialog;

    public PopupMenuDialog(Context context) {
        this.context = context;
    }

    public PopupMenuDialog builder() {
        // Inflated without a parent; the Dialog becomes its container below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wifi_transfer, null);
        ((TextView) view.findViewById(R.id.tv_wifi_address)).setText("http://" + address() + ":" + Constants.HTTP_PORT);
        // The lambda reads dialog only when tapped, by which time the assignment below has run.
        view.findViewById(R.id.tv_wifi_close).setOnClickListener(v -> {
            WebService.stop(context);
            dialog.dismiss();
        });
        dialog = new Dialog(context, R.style.PopupMenuDialogStyle);
        dialog.setContentView(view);
        // Anchors the dialog window at the bottom of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return this;
    }

    public PopupMenuDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public PopupMenuDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    /** This device's address on the local network. */
    private static String address() {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces and their
            // addresses are listed; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Used when no such address exists or listing fails, giving the loopback address.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
