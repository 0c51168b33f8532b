package com.sellelor.uc.base.channel;

/**
 * Writes one packet to its channel on the channel pool's thread.
 */
class UsTask implements Runnable {
    private final UsPacket packet;

    UsTask(UsPacket packet) {
        this.packet = packet;
    }

    @Override
    public void run() {
        packet.write();
    }
}
