/* Stand-in for what a frame is asked to draw: each submission is recorded as a line, nothing is drawn. */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class SubmitNodeCollector {
    public final List<String> submitted = new ArrayList<>();

    public void submit(String what) { submitted.add(what); }
}
