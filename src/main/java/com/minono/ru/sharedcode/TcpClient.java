/*
 * Serves one connected socket on its own thread. run builds an auto-flushing line writer and a
 * line reader, then reads lines until the running flag is cleared or the stream ends or fails.
 * Each line, or null, goes to hasCommand, which in this class returns false and does nothing with
 * it. sendMessage writes through the writer that run created. close stops the loop, flushes and
 * closes the writer, and closes and drops the socket.
 */
package com.minono.ru.sharedcode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class TcpClient extends Thread {

  private Socket socket;
  /**
   * Volatile, so a close() called from another thread is seen by the read loop on its next check.
   */
  private volatile boolean running;
  private UserManagerDelegate managerDelegate;
  private PrintWriter bufferSender;

  public interface UserManagerDelegate{

  }
  public TcpClient(Socket socket, UserManagerDelegate managerDelegate){
    this.socket = socket;
    this.managerDelegate = managerDelegate;
    running = true;
  }
  public Socket getSocket() {
    return socket;
  }

  @Override
  public void run() {
    super.run();
    try{
      // The writer exists only after run reaches this point, so sendMessage called earlier sends
      // nothing.
      bufferSender = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
      BufferedReader bufferReciever = new BufferedReader(new InputStreamReader(socket.getInputStream()));

      String stringReciever;
      while (running) {
        stringReciever = null;
        try {
          // When the read fails or the stream ends, null is passed on to hasCommand and the client
          // closes.
          stringReciever = bufferReciever.readLine();
        }
        catch (IOException ignored){}
        hasCommand(stringReciever);
        // Checking running avoids a second close when close() was already called elsewhere and the
        // socket is already null.
        if (stringReciever == null && running) close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void close()
  {
    running = false;
    if(bufferSender != null)
    {
      bufferSender.flush();
      bufferSender.close();
      bufferSender = null;
    }
    try {
      socket.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    socket = null;
  }



  public void sendMessage(String message) {
    // Messages are dropped silently once the writer has been closed or has recorded an error.
    if(bufferSender != null && !bufferSender.checkError()) {
      bufferSender.println(message);
      bufferSender.flush();
    }
  }

  public boolean hasCommand(String stringReciever) {
    return false;
  }

}
