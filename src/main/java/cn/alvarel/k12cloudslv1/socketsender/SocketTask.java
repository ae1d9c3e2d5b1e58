/*
 * Empty abstract base class that FileSender extends; it declares no members.
 */
package cn.alvarel.k12cloudslv1.socketsender;

public abstract class SocketTask {
}
