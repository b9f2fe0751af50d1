package app.plot.sampling;

/**
 * The value of an implicit function at a point off the sample grid.
 */
public interface Sampler {
    double sample(double x, double y);
}
