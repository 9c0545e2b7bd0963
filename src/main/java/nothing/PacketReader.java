/*
 * Runs on its own thread and reads framed packets from the server connection until it stops being
 * connected or a read throws. Each frame is a type byte, a two-byte big-endian length and a body.
 * After a handshake has installed a key, all three parts go through ServerConnection.decryptByte.
 * Handshake packets (type -27) are handled here and all others go to the connection's listener,
 * and an exception from one packet is printed without ending the loop. If the loop ends while
 * still marked connected, either the game resets with a connection-lost message or the listener's
 * error action runs, and then the socket is closed.
 */
package nothing;

import java.io.IOException;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

final class PacketReader
		implements Runnable 
{
	private ServerConnection connection;
	
	PacketReader(ServerConnection connection)
	{
		this.connection = connection;
	}

	public final void run()
	{
		try
		{
			while (connection.isConnected())
			{
				byte type = connection.input.readByte();
				if (connection.encrypted)
					type = ServerConnection.decryptByte(connection, type);
				int length;
				if (connection.encrypted)
				{
					byte lengthHigh = connection.input.readByte();
					byte lengthLow = connection.input.readByte();
					// High byte first, each masked to 0..255: decrypted 0x01 and 0x2C give length
					// 300.
					length = (ServerConnection
							.decryptByte(connection, lengthHigh) & 0xff) << 8
							| ServerConnection.decryptByte(connection,
									lengthLow) & 0xff;
				}
				else
				{
					length = connection.input.readUnsignedShort();
				}
				byte[] data = new byte[length];
				int total = 0;
				int readBytes = 0;
				// read can return fewer bytes than requested, so it repeats until the body is full
				// or the stream reports -1.
				while ((readBytes != -1) && (total < length))
				{
					if ((readBytes = connection.input.read(data, 
							total, length - total)) > 0) 
					{
						total += readBytes;
						// The first chunk of each packet adds 5 extra bytes to the received count.
						connection.bytesReceived += readBytes + (total == readBytes ? 5 : 0);
						int traffic = ServerConnection.getInstance().bytesReceived
								+ ServerConnection.getInstance().bytesSent;
						// Example: 2150 bytes of traffic give 2150 / 1024 = 2 and 102 / 102 = 1,
						// shown as "2.1Kb".
						connection.statusText = new StringBuffer(String
								.valueOf(traffic / 1024)).append(".").append(
								traffic % 1024 / 102).append("Kb").toString();
					}
				}
				// A body cut short by end of stream ends the loop instead of being dispatched.
				if (total < length)
					break;
				if (connection.encrypted)
					for (int i = 0; i < data.length; i++)
						data[i] = ServerConnection.decryptByte(connection,
								data[i]);
				Packet packet = new Packet(type, data);

				try
				{
					if (packet.type == -27)
						handleHandshake(packet);
					else
						connection.listener.dispatch(packet);
				}
				catch (Exception exception) 
				{ 
					exception.printStackTrace();
				}
			}
		}
		catch (Exception exception)
		{
		}
		// If the last activity was 500 ms ago or less, only the listener's error action runs.
		// Otherwise game state is reset, the message is shown and sound stops.
		if (connection.connected)
		{
			if(connection.listener != null)
				if (System.currentTimeMillis() - connection.lastActivity > 500L)
				{
					MainGame.resetGame();
					GameMidlet.gameState = 8;
			  		if(MainGame.currentScreen != LoginScreen.instance)
					    MainGame.showMessage(Strings.connectionLost, new ShowScreenAction());
			  		else
				  		MainGame.showMessage(Strings.connectionLost);
				    MainGame.scene.active = false;
				    MapEditor.instance = null;
				    SessionCache.current = null;
				    MainGame.soundPlayer.stop();
				    if (ChatScreen.getInstance().leftItem.action != null)
				    	ChatScreen.getInstance().leftItem.action.run();
				    AvatarFarm.resetPending();
				}
				else
				{
					connection.listener.errorAction.run();
				}
			if (ServerConnection.getSocket(connection) != null)
				ServerConnection.closeFrom(connection);
		}
		return;
	}

	/**
	 * The payload is a one-byte key length followed by that many key bytes. Each byte is XORed
	 * with the already-updated byte before it, so k0, k1, k2 become k0, k0^k1, k0^k1^k2.
	 * Decryption applies from the next frame read.
	 */
	private void handleHandshake(Packet packet) throws IOException
	{
		byte keySize = packet.inData.readByte();
		connection.cipherKey = new byte[keySize];
		for (int i = 0; i < keySize; i++)
			connection.cipherKey[i] = packet.inData.readByte();

		for (int i = 0; i < connection.cipherKey.length - 1; i++)
			connection.cipherKey[i + 1] = (byte) (connection.cipherKey[i + 1] ^ connection.cipherKey[i]);

		connection.encrypted = true;
	}
}
