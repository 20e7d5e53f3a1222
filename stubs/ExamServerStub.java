// Stand-in for the exam server, a host this project does not hold: answers the app's UDP search.
// Start: java stubs/ExamServerStub.java <address to listen on> <web port>
import java.net.*;

public class ExamServerStub {
    public static void main(String[] args) throws Exception {
        InetAddress address = InetAddress.getByName(args[0]);
        try (DatagramSocket socket = new DatagramSocket(41234, address)) {
            System.out.println("Listening");
            byte[] buffer = new byte[1024];
            while (true) {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                if (new String(buffer, 0, request.getLength(), "UTF-8").equals("HAPCOMQUIZ_DISCOVER")) {
                    byte[] reply = ("HAPCOMQUIZ_SERVER_IP:" + address.getHostAddress() + ":" + args[1]).getBytes("UTF-8");
                    socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            }
        }
    }
}
