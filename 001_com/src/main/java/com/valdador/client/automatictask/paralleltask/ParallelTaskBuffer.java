package com.valdador.client.automatictask.paralleltask;

import java.util.List;

/**
 * Bufor zadan rownoleglych zapisywany w zmiennej procesu: licznik przydzielonych
 * zadan i lista wykonawcow.
 */
public class ParallelTaskBuffer {

	private int counter;

	private List<Executor> executors;

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public List<Executor> getExecutors() {
		return executors;
	}

	public void setExecutors(List<Executor> executors) {
		this.executors = executors;
	}
}
