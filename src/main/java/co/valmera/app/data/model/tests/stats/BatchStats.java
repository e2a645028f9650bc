package co.valmera.app.data.model.tests.stats;

/** A batch test's stats, as the shared stats view hands them on. */
public class BatchStats {
}
