package com.ibm.dnp.jab.common;

import java.util.List;
import java.util.Map;

/**
 * interface for sending commands
 */
public interface CommandHandlerIf {
	/**
	 * Interface fields are implicitly public, static and final, so this concatenation of literals
	 * is a compile-time constant that every implementing or extending type, CombinedRemoteServices
	 * included, inherits unchanged.
	 */
	public static final String COPYRIGHT =
			"\n Licensed materials - Property of Acme Ltd.\n\n" +
					" 5655-FIN\n 5724-D96\n\n" +
					" (C) Copyright Acme Ltd. 2002, 2011  All Rights Reserved.\n\n" +
					" US Government Users Restricted Rights - Use, duplication\n or disclosure restricted" +
					" by GSA ADP Schedule Contract\n with Acme Ltd.\n";

	/**
	 * service command execution
	 *
	 * @throws TimeoutException timeout
	 */
	SimpleMessageData execute(String cellName, String nodeName, String serverName, CommandData command)
			throws CommandException, TimeoutException;

	/**
	 * service command execution with options
	 *
	 * @throws TimeoutException timeout
	 */
	SimpleMessageData execute(String cellName, String nodeName, String serverName, CommandData command,
							  Map<String, String> options)
			throws CommandException, TimeoutException;

	/**
	 * bulk command execution
	 *
	 * @throws TimeoutException timeout
	 */
	List<SimpleMessageData> execute(String cellName, String nodeName, String serverName,
									List<CommandData> commands, boolean onePerTransactions)
			throws CommandException, TimeoutException;

	/**
	 * bulk command execution with options
	 *
	 * @throws TimeoutException timeout
	 */
	List<SimpleMessageData> execute(String cellName, String nodeName, String serverName,
									List<CommandData> commands, boolean onePerTransactions,
									Map<String, String> options)
			throws CommandException, TimeoutException;

	/**
	 * wait for the response of a previously sent command
	 *
	 * @throws TimeoutException timeout
	 */
	SimpleMessageData waitForAndGetResponse(String correlationId)
			throws CommandException, TimeoutException;
}
