/*
 * Runs the start script once per JVM. Only for a server this run started does it register a
 * shutdown hook that kills it by the PID the script writes.
 */
package com.norretra

import java.io.File

/** Starts the stand-in backend (stubs/backend) once for the test JVM and stops it by its PID at exit. */
object Backend {
    val dir = File("target/backend")
    private var started = false

    @Synchronized
    fun start() {
        if (started) return
        val pidFile = File(dir, "server.pid")
        // Read before starting, so an unchanged PID afterwards shows that start.sh reused a
        // running server.
        val before = if (pidFile.exists()) pidFile.readText() else null
        val p = ProcessBuilder("sh", "stubs/backend/start.sh", dir.path).inheritIO().start()
        // On failure started stays false, so a later call tries again.
        check(p.waitFor() == 0) { "backend did not start" }
        started = true
        val pid = pidFile.readText().trim()
        // a server that was already running (start.sh reuses it) is left to whoever started it
        if (pid != before?.trim()) Runtime.getRuntime().addShutdownHook(Thread { ProcessBuilder("kill", pid).start().waitFor() })
    }

    /** The requests the app sent, one line each: "METHOD https://host/path?query [body]". */
    fun requests(): List<String> = File(dir, "requests.log").readLines()
}
