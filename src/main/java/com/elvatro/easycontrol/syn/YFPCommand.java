package com.elvatro.easycontrol.syn;

/**
 * A message on the YFP UDP link (the box's real-time channel), framed as SynCommand.
 */
public class YFPCommand extends SynCommand {

    public YFPCommand(String param, String action) {
        super(param, action);
    }
}
