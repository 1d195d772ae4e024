/*
 * Runs command lines inside one sh or su process and gathers its exit code and output into a
 * CommandResult. The two-argument overloads pass needResultMsg as true. Most overloads convert
 * their argument to an array and call execCommandWithSeparateOutput, while execCommand2 calls
 * execCommand(String[], boolean, boolean), whose steps are the same. Each run writes the lines to
 * the shell's stdin, sends exit, drains stdout and stderr on two threads and then waits for the
 * process. hasRootPermission runs one such command through su and keeps the outcome in two static
 * flags.
 */
package com.dratevik.wildbirds.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * <p>
 * 运行命令的工具类，基本原理是使用java的Process类执行shell命令。
 * </p>
 * 
 */
public class ShellUtils {
	/**
	 * Program that exec starts when isRoot is true; the commands then run inside it rather than as
	 * separate processes.
	 */
	public static final String suCommand = "su";
	public static final String shCommand = "sh";
	/**
	 * Sent after the last command so the shell ends by itself. The output readers stop only at end
	 * of stream, which comes once the shell exits.
	 */
	public static final String exitCommand = "exit\n";
	public static final String newline = "\n";

	// 判断机器Android是否已经root，即是否获取root权限
	public static boolean hasRootPermission() {
		// 只检测一次，之后使用缓存的结果
		boolean rooted = true;
		// Only the first call starts a process. Later calls return the stored answer, whether it
		// was true or false.
		if (rootChecked) {
			rooted = rootAvailable;
		} else {
			rootChecked = true;
			// Only the exit code matters here. Any code other than 0, including -1 when su cannot
			// be started, marks the device as not rooted.
			CommandResult result = execCommand("echo root", true, false);
			rooted = (result.exitCode == 0);
			rootAvailable = rooted;
		}
		return rooted;
	}

	/**
	 * Set before the check runs, so the check is attempted only once even if it fails.
	 */
	private static boolean rootChecked = false;

	/**
	 * Holds the outcome of the first check. It has meaning only once rootChecked is true.
	 */
	private static boolean rootAvailable = false;

	/**
	 * 执行命令并读取结果输出
	 */
	public static CommandResult execCommand(String command, boolean isRoot) {
		return execCommandWithSeparateOutput(new String[] { command }, isRoot, true);
	}

	/**
	 * 执行命令并读取结果输出
	 */
	public static CommandResult execCommand(List<String> command, boolean isRoot) {
		// A null list passes null on, which yields exit code -1 with both messages null.
		return execCommandWithSeparateOutput(
				command == null ? null : command.toArray(new String[] {}),
				isRoot, true);
	}

	/**
	 * 执行命令并读取结果输出
	 */
	public static CommandResult execCommand(String[] commands, boolean isRoot) {
		return execCommandWithSeparateOutput(commands, isRoot, true);
	}

	/**
	 * 执行命令，needResultMsg决定是否读取结果输出
	 */
	public static CommandResult execCommand(String command, boolean isRoot,
			boolean needResultMsg) {
		return execCommandWithSeparateOutput(new String[] { command }, isRoot, needResultMsg);
	}

	/**
	 * 执行命令，needResultMsg决定是否读取结果输出
	 */
	public static CommandResult execCommand(List<String> command,
			boolean isRoot, boolean needResultMsg) {
		return execCommandWithSeparateOutput(
				command == null ? null : command.toArray(new String[] {}),
				isRoot, needResultMsg);
	}
	
	/**
	 * 与execCommand(List, boolean, boolean)相同，但通过execCommand(String[], boolean, boolean)执行
	 */
	public static CommandResult execCommand2(List<String> command,
			boolean isRoot, boolean needResultMsg) {
		return execCommand(
				command == null ? null : command.toArray(new String[] {}),
				isRoot, needResultMsg);
	}

	/**
	 * 执行命令，needResultMsg决定是否读取结果输出
	 */
	public static CommandResult execCommand(String[] commands, boolean isRoot,
			boolean needResultMsg) {
		CommandResult commandResult = null;
		// Null or empty input starts no process and returns -1 with null messages. A run that gets
		// past this point always returns non-null messages.
		if (commands == null || commands.length == 0) {
			commandResult = new CommandResult(-1, null, null);
			return commandResult;
		}
		int result = -1;
		DataOutputStream os = null;
		Process process = null;
		BufferedReader successResult = null;
		BufferedReader errorResult = null;
		StringBuilder successMsgBuilder = new StringBuilder();
		StringBuilder errorMsgBuilder = new StringBuilder();
		StringBuilder commandBuilder = new StringBuilder();
		try {
			process = Runtime.getRuntime().exec((isRoot ? suCommand : shCommand));
			os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				// Null entries are skipped, so an array holding only nulls still starts the shell
				// and sends just the exit line.
				if (command == null) {
					continue;
				}
				commandBuilder.append(command).append("|");
				// donnot use os.writeBytes(commmand), avoid chinese charset error
				os.write(command.getBytes());
				// Each command becomes one line, so the shell runs it as a separate command.
				os.writeBytes(newline);
				os.flush();
			}
			os.writeBytes(exitCommand);
			os.flush();
			// Both outputs are read to their end while the command runs, also when the result is
			// not wanted, so that it never blocks on a full pipe.
			successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
			errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			// With needResultMsg false the readers get null and discard every line, so the
			// builders stay empty and both messages come back as empty strings, not null.
			Thread errorReader = readLines(errorResult, needResultMsg ? errorMsgBuilder : null);
			readLines(successResult, needResultMsg ? successMsgBuilder : null).join();
			errorReader.join();
			// Reached only after both streams hit end of stream. If anything earlier throws,
			// exitCode stays -1.
			result = process.waitFor();
		} catch (Exception e) {
			e.getMessage();
			WBLog.logException(e);
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (successResult != null) {
					successResult.close();
				}
				if (errorResult != null) {
					errorResult.close();
				}
			} catch (IOException e) {
				WBLog.logException(e);
			}
			if (process != null) {
				// Runs on every path after the streams are closed, so the process is ended even
				// when an exception skipped waitFor.
				process.destroy();
			}
		}
		// Example: stdout lines "a" and "b" come back as successMessage "ab", because readLines
		// drops the line breaks.
		commandResult = new CommandResult(
										result, 
										successMsgBuilder == null ? null : successMsgBuilder.toString(), 
										errorMsgBuilder != null ? errorMsgBuilder.toString() : null);
		return commandResult;
	}
	
/**
 * Follows the same steps as execCommand(String[], boolean, boolean). IOException and other
 * exceptions are caught in separate blocks that do the same thing.
 */
public static CommandResult execCommandWithSeparateOutput(String[] commands, boolean isRoot, boolean needResultMsg) {
		CommandResult commandResult = null;
		if (commands == null || commands.length == 0) {
			return new CommandResult(-1, null, null);
		}
		
		int result = -1;
		DataOutputStream os = null;
		Process process = null;
		BufferedReader successResult = null;
		BufferedReader errorResult = null;
		StringBuilder successMsgBuilder = new StringBuilder();
		StringBuilder errorMsgBuilder = new StringBuilder();
		StringBuilder commandBuilder = new StringBuilder();
		try {
			// If su or sh cannot be started, exec throws, no command runs and the result keeps
			// exit code -1.
			process = Runtime.getRuntime().exec((isRoot ? suCommand : shCommand));
			os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				if (command == null)
					continue;
				commandBuilder.append(command).append("|");
				// donnot use os.writeBytes(commmand), avoid chinese charset error
				os.write(command.getBytes());
				os.writeBytes(newline);
				os.flush();
			}
			os.writeBytes(exitCommand);
			os.flush();
			// Both outputs are read to their end while the command runs, also when the result is
			// not wanted, so that it never blocks on a full pipe.
			successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
			errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			Thread errorReader = readLines(errorResult, needResultMsg ? errorMsgBuilder : null);
			readLines(successResult, needResultMsg ? successMsgBuilder : null).join();
			errorReader.join();
			result = process.waitFor();
		} catch (IOException e) {
			e.getMessage();
			WBLog.logException(e);
		} catch (Exception e) {
			e.getMessage();
			WBLog.logException(e);
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (successResult != null) {
					successResult.close();
				}
				if (errorResult != null) {
					errorResult.close();
				}
			} catch (IOException e) {
				WBLog.logException(e);
			}
			if (process != null)
				process.destroy();
		}
		commandResult = new CommandResult(
										result, 
										successMsgBuilder == null ? null : successMsgBuilder.toString(), 
										errorMsgBuilder != null ? errorMsgBuilder.toString() : null);
		return commandResult;
	}

	/**
	 * Reads the lines of reader on a thread of their own, appending them to out unless it is null.
	 */
	private static Thread readLines(final BufferedReader reader, final StringBuilder out) {
		// The thread ends at end of stream or at the first IOException, which is logged. Either
		// way, join in the caller returns.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String s = null;
					while ((s = reader.readLine()) != null) {
						if (out != null) {
							// readLine strips line terminators and nothing is appended in their
							// place, so consecutive lines run together.
							out.append(s);
						}
					}
				} catch (IOException e) {
					WBLog.logException(e);
				}
			}
		};
		thread.start();
		return thread;
	}

	/**
	 * result of command
	 * <ul>
	 * <li>{@link ShellUtils.CommandResult#exitCode} means result of command, 0 means normal, else means error, same to excute in linux shell</li>
	 * <li>{@link ShellUtils.CommandResult#successMessage} means success message of command result</li>
	 * <li>{@link ShellUtils.CommandResult#errorMessage} means error message of command result</li>
	 * </ul>
	 * 
	 */
	public static class CommandResult {
		/**
		 * -1 means the run had no commands or did not reach waitFor. Any other value comes from
		 * the process.
		 */
		public int exitCode;
		public String successMessage;
		public String errorMessage;
		
		/**
		 * Leaves both messages null.
		 */
		public CommandResult(int result) {
			this.exitCode = result;
		}

		public CommandResult(int result, String successMsg, String errorMsg) {
			this.exitCode = result;
			this.successMessage = successMsg;
			this.errorMessage = errorMsg;
		}
	}
}
