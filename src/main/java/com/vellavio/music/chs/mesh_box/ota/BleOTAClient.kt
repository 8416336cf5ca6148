/*
 * Runs one firmware upgrade over GATT as a chain of callbacks. Each step is started from the
 * callback of the one before, not from a loop. internalCallback forwards every event to the
 * caller's GattCallback and then moves the chain on: descriptor writes lead to the MTU request,
 * the MTU change to the start command, and the start ACK to sector 0. Each RECV_FW write callback
 * sends the next packet and each sector ACK starts the next sector. State lives in the instance:
 * packets holds the current sector, and sectorIndex and sectorRetry track where the upgrade
 * stands. Progress sits in companion fields shared by all instances, and ota() may be called only
 * after onServicesDiscovered has filled the characteristics.
 */
package com.vellavio.music.chs.mesh_box.ota

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Build
import com.vellavio.music.chs.mesh_box.ota.message.BleOTAMessage
import com.vellavio.music.chs.mesh_box.ota.message.EndCommandAckMessage
import com.vellavio.music.chs.mesh_box.ota.message.StartCommandAckMessage
import java.util.UUID

/**
 * BLE OTA client for the gateway's OTA peripheral (service 0x8018; RECV_FW 0x8020, PROGRESS 0x8021,
 * COMMAND 0x8022, CUSTOMER 0x8023).
 * connect() opens the GATT link and discovers the service; the caller's GattCallback hears every GATT
 * event and then calls ota(). ota() enables the ACK notifications, raises the MTU, sends the start
 * command (id 1, image length), then the image in 4096-byte sectors of packets
 * [sector LE2][seq, 0xFF = last][data], the last packet ending with the sector's CRC16; each sector waits
 * for its ACK on RECV_FW ([sector LE2][status LE2], 0 = ok, else the sector is sent again). After the
 * last sector the end command (id 2) is sent. Command ACKs ([3 LE2][command LE2][status LE2]) reach
 * the callback as StartCommandAckMessage / EndCommandAckMessage. Commands end with CRC16 (CCITT,
 * poly 0x1021, init 0) of bytes 0-17, little endian.
 */
@SuppressLint("MissingPermission")
class BleOTAClient(private val context: Context, private val device: BluetoothDevice, private val firmware: ByteArray) {

    companion object {
        /** Sectors acknowledged so far and sectors in the image (Double, so the activity's division gives a fraction). */
        var currentProcess: Double = 0.0
        var totalProcess: Double = 1.0

        /**
         * A sector is the unit that is acknowledged and retried, with one CRC per sector.
         */
        private const val SECTOR_SIZE = 4096
        /**
         * A failing sector is resent up to 3 times; the 4th non-zero status ends the upgrade with
         * onError.
         */
        private const val MAX_SECTOR_RETRY = 3
        private const val COMMAND_START = 0x0001
        private const val COMMAND_END = 0x0002
        private const val COMMAND_ACK = 0x0003
        val SERVICE_UUID: UUID = bleUuid(0x8018)
        val CHAR_RECV_FW_UUID: UUID = bleUuid(0x8020)
        val CHAR_PROGRESS_UUID: UUID = bleUuid(0x8021)
        val CHAR_COMMAND_UUID: UUID = bleUuid(0x8022)
        val CHAR_CUSTOMER_UUID: UUID = bleUuid(0x8023)
        private val CCCD_UUID: UUID = bleUuid(0x2902)

        /**
         * Puts a 16-bit id into the Bluetooth Base UUID, e.g. 0x2902 becomes
         * 00002902-0000-1000-8000-00805f9b34fb.
         */
        private fun bleUuid(short: Int): UUID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", short))

        /** CRC-16/CCITT, poly 0x1021, initial value 0. */
        fun crc16(data: ByteArray, offset: Int = 0, length: Int = data.size): Int {
            // crc may grow above 16 bits while shifting; the higher bits never reach the bit-15
            // test, and the final mask drops them. Example: one byte 0x01 gives 0x0100, which
            // reaches 0x8000 after seven shifts; the eighth shift XORs in 0x1021, so the result is
            // 0x1021.
            var crc = 0
            for (i in offset until offset + length) {
                crc = crc xor ((data[i].toInt() and 0xFF) shl 8)
                for (b in 0 until 8) {
                    crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
                }
            }
            return crc and 0xFFFF
        }
    }

    var service: BluetoothGattService? = null
        private set
    var recvFwChar: BluetoothGattCharacteristic? = null
        private set
    var progressChar: BluetoothGattCharacteristic? = null
        private set
    var commandChar: BluetoothGattCharacteristic? = null
        private set
    var customerChar: BluetoothGattCharacteristic? = null
        private set

    private var gatt: BluetoothGatt? = null
    private var callback: GattCallback? = null
    /**
     * Payload per write, 20 by default: the default ATT MTU of 23 minus the 3-byte header.
     * onMtuChanged raises it.
     */
    private var packetSize = 20
    private var mtuRequested = false
    private var sectorIndex = 0
    private var sectorRetry = 0
    /**
     * Packets of the current sector that are not yet written; loadSector refills it and
     * sendNextPacket drains it one packet per write callback.
     */
    private val packets = ArrayDeque<ByteArray>()
    /**
     * Rounds up, so a 10000-byte image gives 3 sectors, and an empty image gives 0, which makes
     * the start ACK go straight to the end command.
     */
    private val sectorCount = (firmware.size + SECTOR_SIZE - 1) / SECTOR_SIZE

    /**
     * Hears the OTA progress on top of the GATT events; FirmwareUpdateActivity extends it.
     */
    open class GattCallback : BluetoothGattCallback() {
        open fun onOTA(message: BleOTAMessage) {}
        open fun onError(status: Int) {}
    }

    fun connect(callback: GattCallback) {
        this.callback = callback
        // A previous connection is closed first, so only one BluetoothGatt is held at a time.
        gatt?.close()
        // From API 23 TRANSPORT_LE forces an LE link even if the device is dual-mode; autoConnect
        // false makes a direct, one-shot connection.
        gatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            device.connectGatt(context, false, internalCallback, BluetoothDevice.TRANSPORT_LE)
        else device.connectGatt(context, false, internalCallback)
    }

    fun close() {
        gatt?.close()
        gatt = null
    }

    /** Starts the upgrade once the service is discovered. */
    fun ota() {
        currentProcess = 0.0
        // Resets the shared progress to 0 out of sectorCount before anything is sent.
        totalProcess = sectorCount.toDouble()
        // A missing characteristic or a failed descriptor write produces no callback, so the chain
        // skips straight to the MTU step.
        if (!enableNotification(recvFwChar)) {
            afterNotifications()
        }
    }

    private fun enableNotification(ch: BluetoothGattCharacteristic?): Boolean {
        val g = gatt ?: return false
        if (ch == null) return false
        g.setCharacteristicNotification(ch, true)
        // The CCCD write is what makes the peripheral send notifications;
        // setCharacteristicNotification alone only routes them locally.
        val descriptor = ch.getDescriptor(CCCD_UUID) ?: return false
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        return g.writeDescriptor(descriptor)
    }

    private fun afterNotifications() {
        // Set before the request so that onMtuChanged knows to send the start command; if the
        // request cannot be issued, the start command is sent at once.
        mtuRequested = true
        if (gatt?.requestMtu(517) != true) {
            mtuRequested = false
            sendStart()
        }
    }

    private fun sendStart() {
        // Image length in little endian; 100000 bytes (0x000186A0) is sent as A0 86 01 00.
        sendCommand(COMMAND_START, byteArrayOf(firmware.size.toByte(), (firmware.size shr 8).toByte(),
                (firmware.size shr 16).toByte(), (firmware.size shr 24).toByte()))
    }

    private fun sendCommand(id: Int, payload: ByteArray) {
        // Fixed 20-byte frame: id LE2, payload cut or zero-padded to 16 bytes, then the CRC of
        // bytes 0-17 in LE2.
        val packet = ByteArray(20)
        packet[0] = id.toByte()
        packet[1] = (id shr 8).toByte()
        System.arraycopy(payload, 0, packet, 2, minOf(payload.size, 16))
        val crc = crc16(packet, 0, 18)
        packet[18] = crc.toByte()
        packet[19] = (crc shr 8).toByte()
        write(commandChar, packet)
    }

    private fun write(ch: BluetoothGattCharacteristic?, value: ByteArray): Boolean {
        val g = gatt ?: return false
        if (ch == null) return false
        // Uses write without response when the characteristic allows it, otherwise a write with
        // response.
        ch.writeType = if (ch.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0)
            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        ch.value = value
        return g.writeCharacteristic(ch)
    }

    /** Splits sector sectorIndex into its packets. */
    private fun loadSector() {
        packets.clear()
        val start = sectorIndex * SECTOR_SIZE
        val end = minOf(start + SECTOR_SIZE, firmware.size)
        // Each packet carries 3 header bytes, so data per packet is packetSize - 3: 17 at the
        // default size, 509 after an MTU of 517.
        val dataSize = packetSize - 3
        val chunks = ArrayList<ByteArray>()
        var pos = start
        while (pos < end) {
            chunks.add(firmware.copyOfRange(pos, minOf(pos + dataSize, end)))
            pos += dataSize
        }
        // The 2-byte CRC has to fit in the last packet; if there is no room, an extra data-less
        // packet is added. At 17 bytes per packet, a full sector is 240 packets of 17 bytes plus
        // one of 16; 16 + 2 exceeds 17, so the CRC goes into a 242nd packet.
        if (chunks.isEmpty() || chunks.last().size + 2 > dataSize) chunks.add(ByteArray(0))
        val crc = crc16(firmware, start, end - start)
        chunks[chunks.size - 1] = chunks.last() + byteArrayOf(crc.toByte(), (crc shr 8).toByte())
        // Sequence numbers count from 0, and the last packet is marked 0xFF instead; with 509-byte
        // packets a full sector is 8 packets numbered 0-7 followed by the one marked 0xFF.
        chunks.forEachIndexed { seq, data ->
            val header = byteArrayOf(sectorIndex.toByte(), (sectorIndex shr 8).toByte(),
                    if (seq == chunks.size - 1) 0xFF.toByte() else seq.toByte())
            packets.addLast(header + data)
        }
    }

    private fun sendNextPacket() {
        // An empty queue ends the sector; the next step then waits for the sector ACK.
        val packet = packets.removeFirstOrNull() ?: return
        write(recvFwChar, packet)
    }

    private fun startSector(index: Int) {
        sectorIndex = index
        // Moving past the last sector sends the end command instead of data.
        if (sectorIndex >= sectorCount) {
            sendCommand(COMMAND_END, ByteArray(0))
            return
        }
        loadSector()
        sendNextPacket()
    }

    private fun onSectorAck(value: ByteArray) {
        if (value.size < 4) return
        val index = (value[0].toInt() and 0xFF) or ((value[1].toInt() and 0xFF) shl 8)
        val status = (value[2].toInt() and 0xFF) or ((value[3].toInt() and 0xFF) shl 8)
        // An ACK for any sector other than the current one, e.g. a late one for a resent sector,
        // is ignored.
        if (index != sectorIndex) return
        if (status == 0) {
            sectorRetry = 0
            // Counts acknowledged sectors, e.g. 2 of 3 after sector 1; the broadcast asks the UI
            // to redraw from these shared values.
            currentProcess = (sectorIndex + 1).toDouble()
            context.sendBroadcast(Intent("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver")
                    .setPackage(context.packageName).putExtra("msg", "BoardCast_OTA_Update_Progress"))
            startSector(sectorIndex + 1)
        } else if (++sectorRetry <= MAX_SECTOR_RETRY) {
            startSector(sectorIndex)
        } else {
            callback?.onError(status)
        }
    }

    private fun onCommandAck(value: ByteArray) {
        if (value.size < 6) return
        val id = (value[0].toInt() and 0xFF) or ((value[1].toInt() and 0xFF) shl 8)
        // Only frames whose id is 3 are command ACKs; the command they answer is in bytes 2-3 and
        // the status in bytes 4-5.
        if (id != COMMAND_ACK) return
        val command = (value[2].toInt() and 0xFF) or ((value[3].toInt() and 0xFF) shl 8)
        val status = (value[4].toInt() and 0xFF) or ((value[5].toInt() and 0xFF) shl 8)
        when (command) {
            COMMAND_START -> {
                callback?.onOTA(StartCommandAckMessage(status))
                // The sectors start only on a zero status; otherwise the caller gets the failed
                // StartCommandAckMessage and nothing more is sent.
                if (status == 0) {
                    sectorRetry = 0
                    startSector(0)
                }
            }
            COMMAND_END -> callback?.onOTA(EndCommandAckMessage(status))
        }
    }

    private fun onNotified(ch: BluetoothGattCharacteristic, value: ByteArray) {
        when (ch.uuid) {
            CHAR_RECV_FW_UUID -> onSectorAck(value)
            CHAR_COMMAND_UUID -> onCommandAck(value)
        }
    }

    private val internalCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery starts only on a successful connect; every state change, failures
                // included, is still forwarded to the caller.
                gatt.discoverServices()
            }
            callback?.onConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // All five characteristics are null when the OTA service is absent; ota() then falls
            // through to the MTU step and its writes do nothing.
            service = gatt.getService(SERVICE_UUID)
            recvFwChar = service?.getCharacteristic(CHAR_RECV_FW_UUID)
            progressChar = service?.getCharacteristic(CHAR_PROGRESS_UUID)
            commandChar = service?.getCharacteristic(CHAR_COMMAND_UUID)
            customerChar = service?.getCharacteristic(CHAR_CUSTOMER_UUID)
            callback?.onServicesDiscovered(gatt, status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // A failed descriptor write is forwarded, but it stops the chain there.
            callback?.onDescriptorWrite(gatt, descriptor, status)
            if (status != BluetoothGatt.GATT_SUCCESS) return
            if (descriptor.characteristic.uuid == CHAR_RECV_FW_UUID) {
                // The COMMAND notification is enabled after RECV_FW, because GATT runs one
                // descriptor write at a time.
                if (!enableNotification(commandChar)) afterNotifications()
            } else if (descriptor.characteristic.uuid == CHAR_COMMAND_UUID) {
                afterNotifications()
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            // The payload is capped at 512 bytes, the largest attribute value; a failed exchange
            // keeps the old size.
            if (status == BluetoothGatt.GATT_SUCCESS) packetSize = minOf(mtu - 3, 512)
            callback?.onMtuChanged(gatt, mtu, status)
            // The start command goes out only for the MTU request made by afterNotifications, not
            // for an MTU change started elsewhere.
            if (mtuRequested) {
                mtuRequested = false
                sendStart()
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            callback?.onCharacteristicWrite(gatt, characteristic, status)
            // Each successful RECV_FW write sends the next packet, so only one packet is in flight
            // at a time; command writes do not advance the queue.
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic.uuid == CHAR_RECV_FW_UUID) sendNextPacket()
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // Older platform callback without the value argument; the value is read from the
            // characteristic and a null value is ignored.
            onNotified(characteristic, characteristic.value ?: return)
        }

        // Newer platform callback, which delivers the notified bytes directly.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            onNotified(characteristic, value)
        }
    }
}
